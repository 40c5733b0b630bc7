/*
 * Binds and clears the menubar_sidemenu field of an AED activity for ButterKnife, looking the view
 * up from the window's decor view when only the activity is given.
 */
package kr.go.mw.AED;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.go.drarenex.R;
import kr.go.mw.Sidemenu.SideMenu;

public class AED_ViewBinding implements Unbinder {
  private AED activity;

  public AED_ViewBinding(AED target) {
    this(target, target.getWindow().getDecorView());
  }

  public AED_ViewBinding(AED activity, View source) {
    this.activity = activity;

    // Throws if no view with this ID exists or if the view is not a SideMenu.
    activity.menubar_sidemenu = Utils.findRequiredViewAsType(source, R.id.menubar_sidemenu, "field 'menubar_sidemenu'", SideMenu.class);
  }

  @Override
  public void unbind() {
    AED activity = this.activity;
    // unbind may run only once; a second call throws because activity is already null.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.menubar_sidemenu = null;
  }
}
