/*
 * Arranges image tiles in a mosaic built on a four-column grid of square cells with a fixed gap
 * between them; counts 1 to 16 have set patterns. onMeasure derives the cell side from the
 * available width and sizes each child as one, two or three cells, or the full width, per side.
 * The sizes depend on the child count and on the type values of the leading children, and
 * onMeasure also picks the view's height. onLayout then places children at multiples of one cell
 * plus one gap, repeating the same count and type tests so positions match the sizes. The count
 * used is the one given to setRealCount, not the number of attached children.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

public class CustomImagesLayout extends FrameLayout {
    /**
     * Gap between cells in pixels, read once from the smart_image_grid_padding dimension resource.
     * Each grid step is cellSize + padding.
     */
    private float padding;
    /**
     * Side of one square cell in pixels. Only onMeasure writes it, and only when realCount > 1,
     * while onLayout reads it, so layout depends on the preceding measure. With a single child it
     * keeps whatever value it had before.
     */
    private int cellSize;
    /**
     * Number of children to arrange. Both passes read children 0 to realCount - 1 by index, so at
     * least that many must be attached.
     */
    private int realCount;

    public CustomImagesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPadding(context, attrs);
    }

    public CustomImagesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPadding(context, attrs);
    }

    /**
     * Children that are not ImageGridItem count as data type 0.
     */
    private int dataTypeOf(View v) {
        return v instanceof ImageGridItem ? ((ImageGridItem) v).getDataType() : 0;
    }

    /**
     * Children that are not ImageGridItem count as type 2, which matches neither of the values 0
     * and 1 tested below.
     */
    private int typeOf(View v) {
        return v instanceof ImageGridItem ? ((ImageGridItem) v).getType() : 2;
    }

    private void loadPadding(Context context, AttributeSet attrs) {
        padding = context.getResources().getDimension(R.dimen.smart_image_grid_padding);
    }

    /**
     * Places each child at its measured size, with offsets counted in grid steps of cellSize +
     * padding. For example, with cellSize 244 and padding 8 a step is 252, so column 2 starts at x
     * = 504.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Falls back to FrameLayout placement in three cases: no children, a single child of data
        // type 0, or a first child of data type 1 at any count. The first child is cast to
        // SmartImageView here, so it must be one whenever realCount is not 0.
        if (this.realCount == 0 || (this.realCount == 1 && ((SmartImageView) this.getChildAt(0)).getDataType() == 0) || ((SmartImageView) this.getChildAt(0)).getDataType() == 1) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        int n;
        int px;
        int y;
        View v;
        switch (this.realCount) {
            case 1:
                v = this.getChildAt(0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                break;
            // Two side-by-side tiles. The second starts two steps right, just past the first
            // tile's width of two cells plus one gap.
            case 2:
                v = this.getChildAt(0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v = this.getChildAt(1);
                px = (int) ((this.cellSize + this.padding) * 2.0F);
                v.layout(px, 0, px + v.getMeasuredWidth(), v.getMeasuredHeight());
                break;
            // Three tiles, with the first at the top left and the other two stacked in a column to
            // its right.
            case 3:
                v = this.getChildAt(0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                if (this.typeOf(v) == 1) {
                    View v1 = this.getChildAt(1);
                    View v2 = this.getChildAt(2);
                    // When all three are type 1, the pair sits in column 3, and the second starts
                    // two steps down, below the first's two-cell height.
                    if (this.typeOf(v1) == 1 && this.typeOf(v2) == 1) {
                        px = (int) ((this.cellSize + this.padding) * 3.0F);
                        n = (int) ((this.cellSize + this.padding) * 2.0F);
                        v1.layout(px, 0, px + v1.getMeasuredWidth(), v1.getMeasuredHeight());
                        v2.layout(px, n, px + v2.getMeasuredWidth(), n + v2.getMeasuredHeight());
                    } else {
                        px = (int) ((this.cellSize + this.padding) * 2.0F);
                        // The third tile starts below the second. The offset is one step when the
                        // second is type 0 and was measured one cell high, otherwise two steps.
                        n = (int) (this.typeOf(v1) == 0 ? this.cellSize + this.padding : (this.cellSize + this.padding) * 2.0F);
                        v1.layout(px, 0, px + v1.getMeasuredWidth(), v1.getMeasuredHeight());
                        v2.layout(px, n, px + v2.getMeasuredWidth(), n + v2.getMeasuredHeight());
                    }
                } else {
                    // When the first tile is not type 1, it spans three columns and two rows, and
                    // the two single cells stack in column 3 at rows 0 and 1.
                    View v1 = this.getChildAt(1);
                    View v2 = this.getChildAt(2);
                    px = (int) ((this.cellSize + this.padding) * 3.0F);
                    n = (int) (this.cellSize + this.padding);
                    v1.layout(px, 0, px + v1.getMeasuredWidth(), v1.getMeasuredHeight());
                    v2.layout(px, n, px + v2.getMeasuredWidth(), n + v2.getMeasuredHeight());
                }
                break;
            // A three-by-three first tile with three single cells down column 3 at rows 0, 1 and
            // 2.
            case 4:
                v = this.getChildAt(0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                px = (int) ((this.cellSize + this.padding) * 3.0F);

                for (n = 1; n < this.realCount; ++n) {
                    y = (int) ((this.cellSize + this.padding) * (n - 1));
                    v = this.getChildAt(n);
                    v.layout(px, y, px + v.getMeasuredWidth(), y + v.getMeasuredHeight());
                }
                break;
            case 5:
                v = this.getChildAt(0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                // A type 1 first tile spans three columns at full height, so the four cells go
                // down column 3. Otherwise it spans the full width and the cells run along row 3.
                if (this.typeOf(v) == 1) {
                    px = (int) ((this.cellSize + this.padding) * 3.0F);

                    for (n = 1; n < this.realCount; ++n) {
                        y = (int) ((this.cellSize + this.padding) * (n - 1));
                        v = this.getChildAt(n);
                        v.layout(px, y, px + v.getMeasuredWidth(), y + v.getMeasuredHeight());
                    }
                } else {
                    y = (int) ((this.cellSize + this.padding) * 3.0F);

                    for (n = 1; n < this.realCount; ++n) {
                        px = (int) ((this.cellSize + this.padding) * (n - 1));
                        v = this.getChildAt(n);
                        v.layout(px, y, px + v.getMeasuredWidth(), y + v.getMeasuredHeight());
                    }
                }
                break;
            // Two two-by-two tiles across the top, then four cells along row 2. In the loop, y
            // holds the x offset and px holds the row offset.
            case 6:
                v = this.getChildAt(0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v = this.getChildAt(1);
                px = (int) ((this.cellSize + this.padding) * 2.0F);
                v.layout(px, 0, px + v.getMeasuredWidth(), v.getMeasuredHeight());
                px = (int) ((this.cellSize + this.padding) * 2.0F);

                for (n = 2; n < this.realCount; ++n) {
                    y = (int) ((this.cellSize + this.padding) * (n - 2));
                    v = this.getChildAt(n);
                    v.layout(y, px, y + v.getMeasuredWidth(), px + v.getMeasuredHeight());
                }
                break;
            case 7:
                v = this.getChildAt(0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                // A first tile of any other type is three wide and two high. Children 1 to 4 fill
                // row 2, child 6 sits at column 3 of row 0 and child 5 at column 3 of row 1.
                if (this.typeOf(v) != 1) {
                    px = (int) ((this.cellSize + this.padding) * 2.0F);

                    for (n = 1; n < 5; ++n) {
                        y = (int) ((this.cellSize + this.padding) * (n - 1));
                        v = this.getChildAt(n);
                        v.layout(y, px, y + v.getMeasuredWidth(), px + v.getMeasuredHeight());
                    }

                    v = this.getChildAt(5);
                    y = (int) (this.cellSize + this.padding);
                    px = (int) ((this.cellSize + this.padding) * 3.0F);
                    v.layout(px, y, px + v.getMeasuredWidth(), y + v.getMeasuredHeight());
                    v = this.getChildAt(6);
                    v.layout(px, 0, px + v.getMeasuredWidth(), v.getMeasuredHeight());
                } else {
                    // A type 1 first tile is two wide and three high, and the six cells fill
                    // columns 2 and 3 row by row. For example, n = 5 gives row (5 - 1) / 2 = 2 and
                    // column 5 - 4 + 1 = 2.
                    for (n = 1; n < this.realCount; ++n) {
                        y = (n - 1) / 2;
                        int left1 = (int) ((this.cellSize + this.padding) * (n - y * 2 + 1));
                        px = (int) ((this.cellSize + this.padding) * y);
                        View view = this.getChildAt(n);
                        view.layout(left1, px, left1 + view.getMeasuredWidth(), px + view.getMeasuredHeight());
                    }
                }
                break;
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // A plain row-major grid of four columns: child n goes to row n / 4 and column n %
                // 4. For example, n = 9 lands at row 2, column 1.
                for (n = 0; n < this.realCount; ++n) {
                    y = n / 4;
                    int left1 = (int) ((this.cellSize + this.padding) * (n - 4 * y));
                    px = (int) ((this.cellSize + this.padding) * y);
                    View view = this.getChildAt(n);
                    view.layout(left1, px, left1 + view.getMeasuredWidth(), px + view.getMeasuredHeight());
                }
                break;
            case 9:
                // set when the third child is a tall image
                n = 0;

                // Children 0 and 1 take the two top two-by-two slots, and child 2 starts row 2 at
                // column 0. Later children map to grid slots from index + 7, or from index + 6
                // when child 2 is type 1 and so also covers column 0 of row 3.
                for (y = 0; y < this.realCount; ++y) {
                    int x;
                    v = this.getChildAt(y);
                    if (y < 2) {
                        x = (int) ((this.cellSize + this.padding) * (y * 2));
                        px = 0;
                    } else if (y == 2) {
                        n = this.typeOf(v) == 1 ? 1 : 0;
                        px = (int) ((this.cellSize + this.padding) * 2.0F);
                        x = 0;
                    } else {
                        int position = n != 0 ? y + 6 : y + 7;
                        int n1 = position / 4;
                        byte extra;
                        // A type 1 third child shifts row 3 right by one column. Tracing that
                        // case, child 5 gets slot 11 (row 2, column 3), and child 6 gets slot 12
                        // (row 3, column 0 + 1 = 1).
                        if (n != 0 && n1 == 3) {
                            extra = 1;
                        } else {
                            extra = 0;
                        }

                        x = (int) ((this.cellSize + this.padding) * (position - 4 * n1 + extra));
                        px = (int) ((this.cellSize + this.padding) * n1);
                    }

                    v.layout(x, px, x + v.getMeasuredWidth(), px + v.getMeasuredHeight());
                }
                break;
            // Two top two-by-two tiles, then children 2 to 9 fill slots 8 to 15, the bottom two
            // rows, in row-major order.
            case 10:
                for (n = 0; n < this.realCount; ++n) {
                    if (n < 2) {
                        px = (int) ((this.cellSize + this.padding) * (n * 2));
                        y = 0;
                    } else {
                        int position = n + 6;
                        int n1 = position / 4;
                        px = (int) ((this.cellSize + this.padding) * (position - 4 * n1));
                        y = (int) ((this.cellSize + this.padding) * n1);
                    }

                    View view = this.getChildAt(n);
                    view.layout(px, y, px + view.getMeasuredWidth(), y + view.getMeasuredHeight());
                }
                break;
            // Any other count, including counts above 16, gets FrameLayout placement.
            default:
                super.onLayout(changed, left, top, right, bottom);
                break;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n;
        if (this.realCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            View child = this.getChildAt(0);
            int type = this.typeOf(child);
            if (this.realCount > 1) {
                // Four cells and three gaps fill the width. With width 1000 and padding 8,
                // cellSize = (1000 - 24) / 4 = 244.
                this.cellSize = (int) ((size - this.padding * 3.0F) / 4.0F);
            }
            // 1073741824 is the value of MeasureSpec.EXACTLY. The four spans are one cell, two
            // cells plus one gap (496 in the example), three cells plus two gaps (748), and the
            // full width (1000).
            int cellSpec = MeasureSpec.makeMeasureSpec(this.cellSize, 1073741824);
            int cell_height_double_spec = MeasureSpec.makeMeasureSpec((int) ((float) (2 * this.cellSize) + this.padding), 1073741824);
            int cell_height_triple_spec = MeasureSpec.makeMeasureSpec((int) ((float) (3 * this.cellSize) + this.padding * 2.0F), 1073741824);
            int dim01 = MeasureSpec.makeMeasureSpec(size, 1073741824);

            switch (this.realCount) {
                // For a single child, the height cap n follows its type. At width 900 it is 600
                // for type 0 (504 in the reader variant with data type 2), 1350 for type 1 and 900
                // otherwise.
                case 1: {
                    int dataType = this.dataTypeOf(child);
                    switch (type) {
                        case 0:
                            if (TheApp.isReaderVariant() && dataType == 2) {
                                n = (int) ((float) size * 0.56F);
                            } else {
                                n = (int) ((float) size * 0.6666667F);
                            }
                            break;
                        case 1:
                            n = (int) ((float) size * 1.5F);
                            break;
                        default:
                            n = size;
                    }

                    // Data types 0 and 1 first get FrameLayout's own measure, which is kept
                    // unchanged when the child fits within n. Taller children, and every other
                    // data type, are measured again at exactly n high.
                    if (dataType == 0 || dataType == 1) {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        if (child.getMeasuredHeight() <= n) {
                            return;
                        }
                    }

                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(n, MeasureSpec.EXACTLY));
                    break;
                }
                case 2:
                    // Each of the two tiles is two cells wide. Their height is one cell for type
                    // 0, the three-cell span for type 1 and two cells otherwise, and n takes the
                    // matching spec.
                    switch (type) {
                        case 0:
                            this.getChildAt(0).measure(cell_height_double_spec, cellSpec);
                            this.getChildAt(1).measure(cell_height_double_spec, cellSpec);
                            n = cellSpec;
                            break;
                        case 1:
                            this.getChildAt(0).measure(cell_height_double_spec, cell_height_triple_spec);
                            this.getChildAt(1).measure(cell_height_double_spec, cell_height_triple_spec);
                            n = cell_height_triple_spec;
                            break;
                        default:
                            this.getChildAt(0).measure(cell_height_double_spec, cell_height_double_spec);
                            this.getChildAt(1).measure(cell_height_double_spec, cell_height_double_spec);
                            n = cell_height_double_spec;
                    }
                    break;
                case 3: {
                    child = this.getChildAt(1);
                    View child2 = this.getChildAt(2);
                    switch (type) {
                        case 1:
                            // When all three are type 1, a three-column, full-height first tile
                            // sits beside two one-by-two cells, so the layout is as tall as it is
                            // wide.
                            if (this.typeOf(child) == 1 && this.typeOf(child2) == 1) {
                                this.getChildAt(0).measure(cell_height_triple_spec, dim01);
                                child.measure(cellSpec, cell_height_double_spec);
                                child2.measure(cellSpec, cell_height_double_spec);
                                n = dim01;
                            } else {
                                this.getChildAt(0).measure(cell_height_double_spec, cell_height_triple_spec);
                                // The second tile gets one cell of height when it is type 0 and
                                // the third gets two, otherwise the reverse. With one gap between
                                // them, the pair matches the first tile's three-cell height.
                                if (this.typeOf(child) == 0) {
                                    child.measure(cell_height_double_spec, cellSpec);
                                    child2.measure(cell_height_double_spec, cell_height_double_spec);
                                    n = cell_height_triple_spec;
                                } else {
                                    child.measure(cell_height_double_spec, cell_height_double_spec);
                                    child2.measure(cell_height_double_spec, cellSpec);
                                    n = cell_height_triple_spec;
                                }
                            }
                            break;
                        default:
                            // A first tile of any other type is three wide and two high, with two
                            // single cells beside it.
                            this.getChildAt(0).measure(cell_height_triple_spec, cell_height_double_spec);
                            child.measure(cellSpec, cellSpec);
                            child2.measure(cellSpec, cellSpec);
                            n = cell_height_double_spec;
                    }
                    break;
                }
                case 4:
                    this.getChildAt(0).measure(cell_height_triple_spec, cell_height_triple_spec);

                    for (n = 1; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = cell_height_triple_spec;
                    break;
                case 5:
                    // The big tile is full width and three cells high, or three cells wide at full
                    // height for type 1. That leaves one row or one column for four cells, and the
                    // result is square.
                    if (type != 1) {
                        this.getChildAt(0).measure(dim01, cell_height_triple_spec);
                    } else {
                        this.getChildAt(0).measure(cell_height_triple_spec, dim01);
                    }

                    for (n = 1; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = dim01;
                    break;
                case 6:
                    this.getChildAt(0).measure(cell_height_double_spec, cell_height_double_spec);
                    this.getChildAt(1).measure(cell_height_double_spec, cell_height_double_spec);

                    for (n = 2; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = cell_height_triple_spec;
                    break;
                case 7:
                    // The big tile is three wide by two high, or two wide by three high for type
                    // 1. Six single cells fill the rest of a three-row block.
                    if (type != 1) {
                        this.getChildAt(0).measure(cell_height_triple_spec, cell_height_double_spec);
                    } else {
                        this.getChildAt(0).measure(cell_height_double_spec, cell_height_triple_spec);
                    }

                    for (n = 1; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = cell_height_triple_spec;
                    break;
                case 8:
                    // Eight single cells fill two rows.
                    for (n = 0; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = cell_height_double_spec;
                    break;
                case 9: {
                    this.getChildAt(0).measure(cell_height_double_spec, cell_height_double_spec);
                    this.getChildAt(1).measure(cell_height_double_spec, cell_height_double_spec);
                    View third = this.getChildAt(2);
                    // The third tile is one cell wide and two high when type 1, otherwise two wide
                    // and one high, which matches the slot shift in onLayout case 9.
                    if (this.typeOf(third) == 1) {
                        third.measure(cellSpec, cell_height_double_spec);
                    } else {
                        third.measure(cell_height_double_spec, cellSpec);
                    }

                    for (n = 3; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = dim01;
                    break;
                }
                case 10:
                    this.getChildAt(0).measure(cell_height_double_spec, cell_height_double_spec);
                    this.getChildAt(1).measure(cell_height_double_spec, cell_height_double_spec);

                    for (n = 2; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = dim01;
                    break;
                case 11:
                case 12:
                    // Eleven or twelve cells take three rows. Counts 13 to 16 take four rows,
                    // which gives a square.
                    for (n = 0; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = cell_height_triple_spec;
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    for (n = 0; n < this.realCount; ++n) {
                        this.getChildAt(n).measure(cellSpec, cellSpec);
                    }

                    n = dim01;
                    break;
                default:
                    // Any other count measures no children and reports a height of 0.
                    n = 0;
                    break;
            }

            this.setMeasuredDimension(size, n);
        }
    }

    /**
     * Only stores the count and requests no new measure or layout. A caller that changes it must
     * do so before the next pass or trigger one.
     */
    public void setRealCount(int realCount) {
        this.realCount = realCount;
    }
}
