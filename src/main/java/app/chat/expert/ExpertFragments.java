/*
 * Holds the expert-side screens, each as an Optional whose FragmentBuilder index, from 14 to 22,
 * picks the fragment class in FragmentBuilder.build. The second constructor runs the first and
 * then stores a listener through the inherited setListener, which keeps it only weakly. The caller
 * must therefore hold its own reference to the listener for notices to keep arriving.
 */
package app.chat.expert;

import com.dorvano.client.layout.fragments.expert.ExpertChannelPictureFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment2;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertPasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.jackfelle.jfkit.utilities.Optional;

public final class ExpertFragments extends FragmentRegistry {
    public final Optional<ExpertChannelPictureFragment> channelPicture;
    public final Optional<ExpertChannelsFragment> channels;
    public final Optional<ExpertChatRoomFragment> chatRoom;
    public final Optional<ExpertChatRoomsFragment> chatRooms;
    public final Optional<ExpertHomeFragment> home;
    public final Optional<ExpertHomeFragment2> home2;
    public final Optional<ExpertHomeHistoryFragment> homeHistory;
    public final Optional<ExpertPasswordRecoveryFragment> passwordRecovery;
    public final Optional<ExpertSignInFragment> signIn;

    public ExpertFragments() {
        // channelPicture goes straight to Optional.newInstance instead of wrapOptional, so its
        // builder is not paired with a reference to this registry the way the other fields'
        // builders are.
        this.channelPicture = Optional.newInstance(new FragmentBuilder(14));
        this.channels = wrapOptional(new FragmentBuilder(15));
        this.chatRoom = wrapOptional(new FragmentBuilder(16));
        this.chatRooms = wrapOptional(new FragmentBuilder(17));
        this.home2 = wrapOptional(new FragmentBuilder(18));
        this.homeHistory = wrapOptional(new FragmentBuilder(19));
        // home2 uses 18 and home uses 20. passwordRecovery's 22 has no case of its own and lands
        // in build's default branch, which creates an ExpertPasswordRecoveryFragment.
        this.home = wrapOptional(new FragmentBuilder(20));
        this.signIn = wrapOptional(new FragmentBuilder(21));
        this.passwordRecovery = wrapOptional(new FragmentBuilder(22));
    }

    /**
     * The listener hears of every wrapped fragment that gets built.
     */
    public ExpertFragments(ResultListener listener) {
        this();
        setListener(listener);
    }
}
