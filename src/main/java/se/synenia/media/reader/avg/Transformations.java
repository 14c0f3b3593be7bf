/*
 * Keyframed rotation-plus-translation state that blends two neighbouring keyframes and
 * post-multiplies the result onto the draw context's matrix. The blended values are kept in fields
 * so aboutToApplyState can undo exactly them before another state is applied, and mApplied guards
 * against undoing twice.
 */
package se.synenia.media.reader.avg;

import java.util.ArrayList;

public class Transformations implements GraphicalState {
    public final ArrayList<Transformation> mTransformations = new ArrayList<>();
    private boolean mApplied = false;

    private float r, ox, oy, tx, ty;

    public void addTransformation(Transformation transformation) {
        mTransformations.add(transformation);
    }

    @Override
    public void aboutToApplyState(GraphicalState state, DrawContext context) {
        if (!mApplied) {
            // Nothing has been applied, so nothing to undo.
            return;
        }
        if (this == state || (state != null && !(state instanceof Transformations))) {
            // Keep the current transformations.
        } else {
            // Undo the translation, then the rotation.
            context.transformMatrix.postTranslate(-tx, -ty);
            context.transformMatrix.postRotate(-r, ox, oy);
        }
        // Cleared in both branches, so kept transforms are not undone by a later call.
        mApplied = false;
    }

    @Override
    public void apply(DrawContext context, int frame1, float ratio) {
        // Out-of-range frames clamp to the ends, e.g. -1 uses frame 0 at ratio 0 and size+2 uses
        // the last frame at ratio 1.
        if (frame1 < 0) {
            frame1 = 0;
            ratio = 0f;
        } else if (frame1 >= mTransformations.size()) {
            frame1 = mTransformations.size() - 1;
            ratio = 1f;
        }

        Transformation a = mTransformations.get(frame1);
        Transformation b = frame1 < mTransformations.size() - 1 ? mTransformations.get(frame1 + 1) : a;

        // Linear blend, e.g. rotations 0 and 90 at ratio 0.25 give 22.5; on the last frame b is a,
        // so ratio has no effect.
        r = a.mRotate * (1f - ratio) + b.mRotate * ratio;
        ox = a.mOrigin.x * (1f - ratio) + b.mOrigin.x * ratio;
        oy = a.mOrigin.y * (1f - ratio) + b.mOrigin.y * ratio;
        tx = a.mTranslation.x * (1f - ratio) + b.mTranslation.x * ratio;
        ty = a.mTranslation.y * (1f - ratio) + b.mTranslation.y * ratio;
        context.transformMatrix.postRotate(r, ox, oy);
        context.transformMatrix.postTranslate(tx, ty);
        mApplied = true;
    }
}
