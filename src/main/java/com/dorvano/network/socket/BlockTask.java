/*
 * Runs one of three kinds of deferred work, chosen by the constructor used and stored in kind.
 * Kind 0 sends a socket command through a weakly held SocketEmitter, kind 1 forwards its fields to
 * StateMachine.a, and kind 2 hands a request code and a wrapped payload to a state machine
 * delegate's f. The fields are untyped so that the three kinds can share them, and b casts them
 * back according to kind.
 */
package com.dorvano.network.socket;

import app.dispatch2.DispatchCallback;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.google.firebase.messaging.m_2;
import com.jackfelle.jfkit.core.StateMachine;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class BlockTask implements Blocks.Block {

    /**
     * 0, 1 or 2, as set by the constructors; any other value makes b do nothing.
     */
    public final int kind;
    public final Object target;
    public final Object delegate;
    public final Object payload;
    public final Object completion;
    public final int code;

    public BlockTask(WeakReference r, Hook c, IndexedValueProvider s1, int i, SocketCommand s2) {
        super();
        kind = 0;
        this.target = r;
        this.delegate = c;
        this.payload = s1;
        this.code = i;
        this.completion = s2;
    }

    public BlockTask(StateMachine machine, StateMachine.Delegate delegate, int what, Object o, Blocks.SimpleCompletionBlock d) {
        super();
        kind = 2;
        this.target = machine;
        this.delegate = delegate;
        this.code = what;
        this.payload = o;
        this.completion = d;
    }

    public BlockTask(StateMachine machine, int what, DispatchCallback delegate, Object o, Blocks.SimpleCompletionBlock d) {
        super();
        kind = 1;
        this.target = machine;
        this.code = what;
        this.delegate = delegate;
        this.payload = o;
        this.completion = d;
    }

    @Override @SuppressWarnings({"unchecked", "rawtypes", "ConstantConditions"}) public final void b() {
        switch (kind) {
            // Checks run in order: the emitter is still alive, its controller exists, and the
            // value for the index can be built. Each failure reports its own error to the
            // operation held by the hook and stops before anything is sent.
            case 0: {
                Reference self = (WeakReference) this.target;
                Hook c = (Hook) this.delegate;
                IndexedValueProvider value = (IndexedValueProvider) this.payload;
                int i = this.code;
                SocketCommand op = (SocketCommand) this.completion;
                SocketEmitter inst = (SocketEmitter) self.get();
                if (inst == null) {
                    SocketEmitter.notifyError((ResultOperation) c.get(), ErrorFactory.create(ErrorCode.INSTANCE_FINALIZED, (String) null, null));
                    return;
                }
                BaseSocketController controller = inst.getController();
                if (controller == null) {
                    SocketEmitter.notifyError((ResultOperation) c.get(), ErrorFactory.create(ErrorCode.SOCKET_MISSING, (String) null, null));
                    return;
                }
                Object s;
                try {
                    s = value.getValue(i);
                } catch (com.jackfelle.jfkit.data.Error error) {
                    SocketEmitter.notifyError((ResultOperation) c.get(), error);
                    return;
                }
                controller.emit(s, op.getString());
                // Commands that expect no response complete at once with a null result; the others
                // are not completed here.
                if (!op.hasResponses()) SocketEmitter.notifyResult((ResultOperation) c.get(), null);
                return;
            }
            case 1:
                StateMachine.a((StateMachine) target, this.code, (DispatchCallback) delegate, payload, (Blocks.SimpleCompletionBlock) this.completion);
                return;
            case 2: {
                ((StateMachine.Delegate) delegate).f(this.code, new m_2(22, (StateMachine) target, this.payload, (Blocks.SimpleCompletionBlock) this.completion));
                return;
            }
            default: break;
        }
    }
}
