/*
 * Binds the eight HolidaySearch widgets (search box, menu and back containers, zoom buttons,
 * search button and two icon rows) to their fields from one view hierarchy, and clears them again.
 * The activity constructor looks them up in the window's decor view; the two-argument constructor
 * takes any root view. unbind nulls the same fields and may be called only once per binding.
 */
package kr.go.mw.Holiday;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.go.drarenex.R;

public class HolidaySearch_ViewBinding implements Unbinder {
  private HolidaySearch target;

  public HolidaySearch_ViewBinding(HolidaySearch target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public HolidaySearch_ViewBinding(HolidaySearch target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class,
    // so a layout change shows up at bind time.
    target.edt_search = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edt_search'", EditText.class);
    target.img_menu = Utils.findRequiredViewAsType(source, R.id.img_menu, "field 'img_menu'", ViewGroup.class);
    target.img_menu_back = Utils.findRequiredViewAsType(source, R.id.img_menu_back, "field 'img_menu_back'", ViewGroup.class);
    target.zoomIn = Utils.findRequiredViewAsType(source, R.id.zoomIn, "field 'zoomIn'", Button.class);
    target.zoomOut = Utils.findRequiredViewAsType(source, R.id.zoomOut, "field 'zoomOut'", Button.class);
    target.btn_searchmenu_search = Utils.findRequiredViewAsType(source, R.id.btn_searchmenu_search, "field 'btn_searchmenu_search'", Button.class);
    target.btn_night_ico = Utils.findRequiredViewAsType(source, R.id.btn_night_ico, "field 'btn_night_ico'", LinearLayout.class);
    target.btn_emergency_ico = Utils.findRequiredViewAsType(source, R.id.btn_emergency_ico, "field 'btn_emergency_ico'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HolidaySearch target = this.target;
    // A second unbind finds target already null and fails here rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first lets the binding object no longer hold the activity.
    this.target = null;

    target.edt_search = null;
    target.img_menu = null;
    target.img_menu_back = null;
    target.zoomIn = null;
    target.zoomOut = null;
    target.btn_searchmenu_search = null;
    target.btn_night_ico = null;
    target.btn_emergency_ico = null;
  }
}
