/*
 * Adapts a list of strings for a spinner, inflating one layout for the closed selection and
 * another for the drop-down rows, each showing its string in the spinnerText view. Freshly
 * inflated rows are first scaled by ScreenUtil.AdjustScreen against the configured screen height;
 * recycled rows keep that scaling and only get new text.
 */
package kr.go.mw.Report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;

public class SpinnerAdapter extends BaseAdapter {
	Context context;
    List<String> items;
    LayoutInflater inflater;
	
	public SpinnerAdapter(Context context, List<String> items){
        this.context = context;
        this.items = items;
        // The inflater is fetched only when a context is given; both view methods rely on it to
        // create new rows.
        if(context!=null)
        	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    @Override
    public int getCount(){
        // A null list is reported as zero entries, so the spinner shows nothing.
        return (this.items != null) ? items.size() : 0;
    }
     
    @Override
    public Object getItem(int i){
        return this.items.get(i);
    }
     
    @Override
    public long getItemId(int i){
        // The position is used as the id, so an id only identifies an item while the list order
        // stays the same.
        return (long)i;
    }
     
    @Override
    public View getView(int position, View view, ViewGroup viewGroup){

        //뷰 객체 재사용
        View v = view;
        // Only a new row is inflated and scaled; scaling a reused row again is avoided.
        if(v == null){
            v = inflater.inflate(R.layout.spinner_spinner1_normal, viewGroup, false);
            ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, v);
        }

        if(items != null){
            String str = items.get(position);

            TextView itemTitle = (TextView)v.findViewById(R.id.spinnerText);
            itemTitle.setText(str);

        }

        return v;

    }
    
    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup){

        //뷰 객체 재사용
        View v = view;
        if(v == null){
            // The drop-down uses its own layout, but the same spinnerText id must exist in it for
            // the lookup below.
            v = inflater.inflate(R.layout.spinner_spinner1_dropdown, viewGroup, false);
            ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, v);
        }

        String str = items.get(position);

        TextView itemTitle = (TextView)v.findViewById(R.id.spinnerText);
        itemTitle.setText(str);

        return v;

    }

}
