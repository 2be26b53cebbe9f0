package animation;

/** An {@link Animation.Listener} whose methods do nothing; override the ones needed. */
public class AnimationListenerAdapter implements Animation.Listener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationCancel(Animation animation) {
    }
}
