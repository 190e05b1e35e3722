package invitations;

import com.dorvano.core.deeplinks.DeepLinkBuilder;

/**
 * A customer invitation: the deep link it came from and the parameters fetched for its code.
 */
public final class CustomerInvitation {
    public final DeepLinkBuilder source;
    public final CustomerInvitationParams parameters;

    public CustomerInvitation(DeepLinkBuilder source, CustomerInvitationParams parameters) {
        this.source = source;
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        return "CustomerInvitation{source=" + source + ", parameters=" + (parameters != null ? parameters.json : null) + "}";
    }
}
