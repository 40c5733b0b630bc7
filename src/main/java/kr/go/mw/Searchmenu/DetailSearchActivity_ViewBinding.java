/*
 * Connects the layout's views to DetailSearchActivity's fields by id and later releases them.
 * ButterKnife.bind(activity) in onCreate reaches the one-argument constructor, which searches the
 * window's decor view and assigns every field. unbind clears those fields and can succeed only
 * once per instance.
 */
package kr.go.mw.Searchmenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.go.drarenex.R;

/**
 * Holds the activity between binding and unbind; a null target marks the binding as already
 * released.
 */
public class DetailSearchActivity_ViewBinding implements Unbinder {
  private DetailSearchActivity target;

  public DetailSearchActivity_ViewBinding(DetailSearchActivity target) {
    // The decor view is the root of the whole window, so views anywhere in the content set by
    // setContentView are found.
    this(target, target.getWindow().getDecorView());
  }

  public DetailSearchActivity_ViewBinding(DetailSearchActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to exist and the view to be of the given class. Otherwise
    // ButterKnife throws an IllegalStateException naming the field in the quoted text, so a layout
    // change that drops or retypes one of these ids makes onCreate fail.
    target.edt_searchmenu_search = Utils.findRequiredViewAsType(source, R.id.edt_searchmenu_search, "field 'edt_searchmenu_search'", EditText.class);
    target.chk_mylocation = Utils.findRequiredViewAsType(source, R.id.chk_mylocation, "field 'chk_mylocation'", RadioButton.class);
    target.chk_maplocation = Utils.findRequiredViewAsType(source, R.id.chk_maplocation, "field 'chk_maplocation'", RadioButton.class);
    target.btn_searchresult_option1 = Utils.findRequiredViewAsType(source, R.id.btn_searchresult_option1, "field 'btn_searchresult_option1'", ViewGroup.class);
    target.btn_searchresult_option2 = Utils.findRequiredViewAsType(source, R.id.btn_searchresult_option2, "field 'btn_searchresult_option2'", ViewGroup.class);
    target.btn_searchresult_option3 = Utils.findRequiredViewAsType(source, R.id.btn_searchresult_option3, "field 'btn_searchresult_option3'", ViewGroup.class);
    target.btn_searchresult_option4 = Utils.findRequiredViewAsType(source, R.id.btn_searchresult_option4, "field 'btn_searchresult_option4'", ViewGroup.class);
    target.btn_searchresult_option5 = Utils.findRequiredViewAsType(source, R.id.btn_searchresult_option5, "field 'btn_searchresult_option5'", ViewGroup.class);
    target.tv_searchresult_option1 = Utils.findRequiredViewAsType(source, R.id.tv_searchresult_option1, "field 'tv_searchresult_option1'", TextView.class);
    target.tv_searchresult_option2 = Utils.findRequiredViewAsType(source, R.id.tv_searchresult_option2, "field 'tv_searchresult_option2'", TextView.class);
    target.tv_searchresult_option3 = Utils.findRequiredViewAsType(source, R.id.tv_searchresult_option3, "field 'tv_searchresult_option3'", TextView.class);
    target.tv_searchresult_option4 = Utils.findRequiredViewAsType(source, R.id.tv_searchresult_option4, "field 'tv_searchresult_option4'", TextView.class);
    target.tv_searchresult_option5 = Utils.findRequiredViewAsType(source, R.id.tv_searchresult_option5, "field 'tv_searchresult_option5'", TextView.class);
    target.btn_searchresult_option6 = Utils.findRequiredViewAsType(source, R.id.btn_searchresult_option6, "field 'btn_searchresult_option6'", ViewGroup.class);
    target.btn_searchresult_option7 = Utils.findRequiredViewAsType(source, R.id.btn_searchresult_option7, "field 'btn_searchresult_option7'", ViewGroup.class);
    target.tv_searchresult_option6 = Utils.findRequiredViewAsType(source, R.id.tv_searchresult_option6, "field 'tv_searchresult_option6'", TextView.class);
    target.tv_searchresult_option7 = Utils.findRequiredViewAsType(source, R.id.tv_searchresult_option7, "field 'tv_searchresult_option7'", TextView.class);
    // The lookups match the activity's bound fields one for one. Adding a field there also needs a
    // lookup here and a matching null-out in unbind.
    target.detail_search_close = Utils.findRequiredViewAsType(source, R.id.detail_search_close, "field 'detail_search_close'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    DetailSearchActivity target = this.target;
    // A second call fails at once, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's references to the views; any later use of these fields in
    // DetailSearchActivity would throw a NullPointerException.
    target.edt_searchmenu_search = null;
    target.chk_mylocation = null;
    target.chk_maplocation = null;
    target.btn_searchresult_option1 = null;
    target.btn_searchresult_option2 = null;
    target.btn_searchresult_option3 = null;
    target.btn_searchresult_option4 = null;
    target.btn_searchresult_option5 = null;
    target.tv_searchresult_option1 = null;
    target.tv_searchresult_option2 = null;
    target.tv_searchresult_option3 = null;
    target.tv_searchresult_option4 = null;
    target.tv_searchresult_option5 = null;
    target.btn_searchresult_option6 = null;
    target.btn_searchresult_option7 = null;
    target.tv_searchresult_option6 = null;
    target.tv_searchresult_option7 = null;
    target.detail_search_close = null;
  }
}
