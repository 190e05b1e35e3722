package com.dorvano.core.deeplinks;

/**
 * Source of a customer invitation: the deep link whose invitation code has its parameters fetched.
 */
public final class DeepLinkBuilder {
    public final DeepLink link;

    public DeepLinkBuilder(DeepLink link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return String.valueOf(link);
    }
}
