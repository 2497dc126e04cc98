// Stand-in for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider), written for this project.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws a line of one colour and height under each item of a vertical RecyclerView. */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets this bottom offset and, in onDraw, a line, the last item included; the
        // library by default leaves the last item without either unless showLastDivider() is
        // called.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int color = Color.LTGRAY;
        private int size = 1;

        public Builder(Context context) {
            this.context = context;
        }

        /** Colour of the line (a colour value, not a resource id). */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Height of the line, from a dimension resource. */
        public Builder sizeResId(int sizeResId) {
            this.size = context.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
