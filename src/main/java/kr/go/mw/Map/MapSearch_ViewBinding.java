/*
 * Binds the MapSearch views to its fields: each required id is looked up in a source view and cast
 * to its field's type, and unbind later clears them all. The one-argument constructor uses the
 * target window's decor view as the source.
 */
package kr.go.mw.Map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.go.drarenex.R;

public class MapSearch_ViewBinding implements Unbinder {
    private MapSearch target;

    public MapSearch_ViewBinding(MapSearch target) {
        this(target, target.getWindow().getDecorView());
    }

    public MapSearch_ViewBinding(MapSearch target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws with the given field description when the id
        // is missing or the view has another type.
        target.edt_search = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edt_search'", EditText.class);
        target.img_menu = Utils.findRequiredViewAsType(source, R.id.img_menu, "field 'img_menu'", ViewGroup.class);
        target.img_menu_back = Utils.findRequiredViewAsType(source, R.id.img_menu_back, "field 'img_menu_back'", ViewGroup.class);
        target.btn_menu = Utils.findRequiredViewAsType(source, R.id.btn_menu, "field 'btn_menu'", ViewGroup.class);
        target.btn_searchmenu_search = Utils.findRequiredViewAsType(source, R.id.btn_searchmenu_search, "field 'btn_searchmenu_search'", Button.class);
        target.zoomIn = Utils.findRequiredViewAsType(source, R.id.zoomIn, "field 'zoomIn'", Button.class);
        target.zoomOut = Utils.findRequiredViewAsType(source, R.id.zoomOut, "field 'zoomOut'", Button.class);
        target.btn_night_ico = Utils.findRequiredViewAsType(source, R.id.btn_night_ico, "field 'btn_night_ico'", LinearLayout.class);
        target.btn_emergency_ico = Utils.findRequiredViewAsType(source, R.id.btn_emergency_ico, "field 'btn_emergency_ico'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MapSearch target = this.target;
        // A second unbind fails here, because the first one cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the target's references to the bound views once unbinding is
        // done.
        target.edt_search = null;
        target.img_menu = null;
        target.img_menu_back = null;
        target.btn_menu = null;
        target.btn_searchmenu_search = null;
        target.zoomIn = null;
        target.zoomOut = null;
        target.btn_night_ico = null;
        target.btn_emergency_ico = null;
    }
}
