/*
 * Inserts one image shape into a BoardView when run as a block; both kinds take the same path, so
 * kind does not change the result.
 */
package app.board.tools;

import com.dorvano.assistance.drawings.shapes.flat.ImageShape;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.jackfelle.jfkit.data.Blocks;

public final class ShapeRefresher
        implements Blocks.BlockWithObject

    {
        public final int kind;

        /**
         * Stored along with the shape, but a_5 reads only the shape and the kind.
         */
        public final FocusListener creator;
        public final ImageShape shape;

        public ShapeRefresher(FocusListener creator, ImageShape shape, int kind) {
            this.kind = kind;
            this.creator = creator;

            this.shape = shape;
        }

        @Override // BlockWithObject
        public final void a_5(Object subject) {
            BoardTarget boardTarget = null;
            switch (kind) {
                case 0: {
                    // The subject must be a BoardView that implements BoardTarget, or the casts
                    // throw; insertShape receives the stored shape as it is.
                    boardTarget = (BoardTarget)subject;
                    BoardView boardView = (BoardView)boardTarget;

                    boardView.insertShape(shape);
                    break;
                }
                default: {
                    BoardTarget target = (BoardTarget)subject;
                     boardTarget = target;
                    BoardView boardView = (BoardView) boardTarget;

                    boardView.insertShape(shape);
                    break;
                }
            }
        }
    }
