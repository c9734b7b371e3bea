// Stand-in for the PhotoView gesture library's PhotoViewAttacher (not served):
// a small working replacement with only what the player views call. It attaches to the view as
// its OnTouchListener; pinch-zoom and drag build a Matrix (a TextureView gets it as its
// transform) and each change is reported with the content rect (0, 0, width, height) mapped
// through it. A single tap reports the tap point relative to width / height, a long press goes
// to the long-click listener.
package uk.co.senab.photoview.gestures;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(Matrix matrix, RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private View mView;
    private final int mWidth;
    private final int mHeight;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private View.OnLongClickListener mLongClickListener;
    private OnMatrixChangedListener mMatrixChangeListener;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(View view, int width, int height) {
        mView = view;
        mWidth = width;
        mHeight = height;
        mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Scaling has no limit in this stub, unlike PhotoView, which keeps the scale
                // between its minimum and maximum.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        // No double-tap zoom is handled here, unlike PhotoView, which steps the scale on a double
        // tap.
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    mPhotoTapListener.onPhotoTap(mView, e.getX() / mWidth, e.getY() / mHeight);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mView);
                }
            }
        });
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * The scale type is stored but never read in this stub, unlike PhotoView, where it decides how
     * the content is fitted into the view.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Resets the matrix for the scale type. The content is laid out at the view's size, so every
     * scale type starts from the identity matrix.
     */
    public void update() {
        mMatrix.reset();
        applyMatrix();
    }

    public void cleanup() {
        if (mView != null) {
            mView.setOnTouchListener(null);
        }
        mView = null;
        mLongClickListener = null;
        mMatrixChangeListener = null;
        mPhotoTapListener = null;
    }

    private void applyMatrix() {
        if (mView instanceof TextureView) {
            ((TextureView) mView).setTransform(mMatrix);
        }
        if (mMatrixChangeListener != null) {
            RectF rect = new RectF(0, 0, mWidth, mHeight);
            mMatrix.mapRect(rect);
            mMatrixChangeListener.onMatrixChanged(mMatrix, rect);
        }
    }
}
