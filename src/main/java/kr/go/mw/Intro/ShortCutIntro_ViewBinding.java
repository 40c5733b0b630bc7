/*
 * Looks up the checkbox with id chkview in the activity's decor view or a given root and assigns
 * it to ShortCutIntro.chkview; unbind clears that field and the held activity, and fails if called
 * a second time.
 */
package kr.go.mw.Intro;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.go.drarenex.R;

public class ShortCutIntro_ViewBinding implements Unbinder {
  private ShortCutIntro target;

  public ShortCutIntro_ViewBinding(ShortCutIntro target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShortCutIntro_ViewBinding(ShortCutIntro target, View source) {
    this.target = target;

    // Throws if chkview is missing or is not a CheckBox.
    target.chkview = Utils.findRequiredViewAsType(source, R.id.chkview, "field 'chkview'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ShortCutIntro target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chkview = null;
  }
}
