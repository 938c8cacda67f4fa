package androidx.recyclerview;

/**
 * Class containing resource IDs used by the RecyclerView library.
 */
public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    /**
      <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
     */
    public static final int fastScrollEnabled = 0x7f0301ca;
    /**
      <p>Must be a reference to another
      resource, in the form "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
      in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     */
    public static final int fastScrollHorizontalThumbDrawable = 0x7f0301cb;
    /**
      <p>Must be a reference to another
      resource, in the form "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
      in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     */
    public static final int fastScrollHorizontalTrackDrawable = 0x7f0301cc;
    /**
      <p>Must be a reference to another
      resource, in the form "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
      in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     */
    public static final int fastScrollVerticalThumbDrawable = 0x7f0301cd;
    /**
      <p>Must be a reference to another
      resource, in the form "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
      in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     */
    public static final int fastScrollVerticalTrackDrawable = 0x7f0301ce;
    /**
     * Name of the layout manager to be used to flowing out RecyclerView items.
     */
    public static final int layoutManager = 0x7f030262;
    /**
      <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
     */
    public static final int reverseLayout = 0x7f03038d;
    /**
     * Number of columns in {@link GridLayoutManager}.
     */
    public static final int spanCount = 0x7f0303c5;
    /**
      <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
     */
    public static final int stackFromEnd = 0x7f0303d0;


    /**
     * Default style for RecyclerView.
           <p>Must be a reference to another 
           resource, in the form "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute 
           in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
     */
    public static final int recyclerViewStyle = 0x7f030387;
  }

  public static final class dimen {
    private dimen() {}

    /**
     * Default thickness for fastscroll decorations.
     */
    public static final int fastscroll_default_thickness = 0x7f060090;
    /**
     * Fastscroll decoration top, bottom, left, and/or right margin.
     */
    public static final int fastscroll_margin = 0x7f060091;
    /**
     * Minimum range, below which fastscroll is disabled by default.
     */
    public static final int fastscroll_minimum_range = 0x7f060092;
    /**
     * Maximum amount of dips that a RecyclerView can scroll a View when dragging it near top or bottom edge.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f06009a;
    /**
     * The maximum velocity in dp / seconds per second to run escape animations when swiped.
     */
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f06009b;
    /**
     * The minimum velocity in dp / seconds per second to run escape animations when swiped.
     */
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f06009c;
  }

  public static final class id {
    private id() {}

    public static final int item_touch_helper_previous_elevation = 0x7f08011f;
  }

  public static final class styleable {
    private styleable() {}

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#orientation}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static final int RecyclerView_android_orientation = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#clipToPadding}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static final int RecyclerView_android_clipToPadding = 1;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
     * attribute's value can be found in the {@link #RecyclerView} array.
     */
    public static final int RecyclerView_android_descendantFocusability = 2;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollEnabled}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:fastScrollEnabled
     */
    public static final int RecyclerView_fastScrollEnabled = 3;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalThumbDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:fastScrollHorizontalThumbDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalTrackDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:fastScrollHorizontalTrackDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalThumbDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:fastScrollVerticalThumbDrawable
     */
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalTrackDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:fastScrollVerticalTrackDrawable
     */
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#layoutManager}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:layoutManager
     */
    public static final int RecyclerView_layoutManager = 8;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#reverseLayout}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:reverseLayout
     */
    public static final int RecyclerView_reverseLayout = 9;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#spanCount}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:spanCount
     */
    public static final int RecyclerView_spanCount = 10;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#stackFromEnd}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name com.pelnerel.go:stackFromEnd
     */
    public static final int RecyclerView_stackFromEnd = 11;
    /**
     * Attributes that can be used with a RecyclerView.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #RecyclerView_android_orientation android:orientation}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_android_clipToPadding android:clipToPadding}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_android_descendantFocusability android:descendantFocusability}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_fastScrollEnabled com.pelnerel.go:fastScrollEnabled}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_fastScrollHorizontalThumbDrawable com.pelnerel.go:fastScrollHorizontalThumbDrawable}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_fastScrollHorizontalTrackDrawable com.pelnerel.go:fastScrollHorizontalTrackDrawable}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_fastScrollVerticalThumbDrawable com.pelnerel.go:fastScrollVerticalThumbDrawable}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_fastScrollVerticalTrackDrawable com.pelnerel.go:fastScrollVerticalTrackDrawable}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_layoutManager com.pelnerel.go:layoutManager}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_reverseLayout com.pelnerel.go:reverseLayout}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_spanCount com.pelnerel.go:spanCount}</code></td><td></td></tr>
     * <tr><td><code>{@link #RecyclerView_stackFromEnd com.pelnerel.go:stackFromEnd}</code></td><td></td></tr>
     * </table>
     * @see #RecyclerView_android_orientation
     * @see #RecyclerView_android_clipToPadding
     * @see #RecyclerView_android_descendantFocusability
     * @see #RecyclerView_fastScrollEnabled
     * @see #RecyclerView_fastScrollHorizontalThumbDrawable
     * @see #RecyclerView_fastScrollHorizontalTrackDrawable
     * @see #RecyclerView_fastScrollVerticalThumbDrawable
     * @see #RecyclerView_fastScrollVerticalTrackDrawable
     * @see #RecyclerView_layoutManager
     * @see #RecyclerView_reverseLayout
     * @see #RecyclerView_spanCount
     * @see #RecyclerView_stackFromEnd
     */
    public static final int[] RecyclerView = {
      0x010100c4, 0x010100eb, 0x010100f1, 0x7f0301ca,
      0x7f0301cb, 0x7f0301cc, 0x7f0301cd, 0x7f0301ce,
      0x7f030262, 0x7f03038d, 0x7f0303c5, 0x7f0303d0
    };
  }
}
