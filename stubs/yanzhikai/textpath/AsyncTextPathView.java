// Stand-in for TextPathView's AsyncTextPathView: a plain View that draws nothing; the painter and
// the animation call are accepted and ignored.
package yanzhikai.textpath;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AsyncTextPathView extends View {

    public AsyncTextPathView(Context context) {
        super(context);
    }

    public AsyncTextPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPathPainter(AsyncPathPainter painter) {
    }

    /** Start the text-drawing animation from fraction start to end. */
    public void startAnimation(float start, float end) {
    }

    public interface AsyncPathPainter {
        void onDrawPaintPath(float x, float y, Path paintPath);
    }
}
