package requests;

import app.chat.requests.CustomerNetworkManager;

import com.dorvano.network.socket.SocketCommand;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Run by the customer network manager's executor: asks the server to take the customer out of the
 * company queue; done runs once the server answered or the request failed.
 */
public final class NetworkRequest implements Executor.ExecutorBlock
{
    public final int kind;
    public final Blocks.Block done;

    public NetworkRequest(int kind, Blocks.Block done)
    {
        this.kind = kind;
        this.done = done;
    }

    @Override
    public void a_5(Object manager)
    {
        ((CustomerNetworkManager) manager).getSocketClient().sendRequest(SocketCommand.CUSTOMER_ASSISTANCE_EXIT_QUEUE, null, done);
    }
}
