/*
 * Binds a list of Helper entries to rows. Each row shows the entry's catname, loads its image
 * through Utils.setImageData when the image string is non-empty, and forces the row's inner
 * LinearLayout to the height given to the constructor. A row is reused when a convertView is
 * offered and is otherwise inflated without a parent. The three view fields are reassigned on
 * every getView call, so they only hold the most recently bound row.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.models.Helper;

import java.util.List;

public class Assistant_Adapter extends BaseAdapter {

    private static final String Tag = "Assistant_Adapter";
    private Context context;
    private List<Helper> helperlist;
    private ImageView assistant_image;
    private TextView assistant_text;
    /**
     * Row height written into LayoutParams.height, which Android reads as pixels.
     */
    private int height;
    private LinearLayout assistant_linear;

    public Assistant_Adapter(int height, Context context, List<Helper> helperlist) {
        Log.e("Tag", "Assistant_Adapter");
        this.height = height;
        this.context = context;
        this.helperlist = helperlist;
    }

    @Override
    public int getCount() {

        return helperlist.size();
    }

    @Override
    public Object getItem(int position) {
        return helperlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.assistant_item, null);
        final Helper helper = helperlist.get(position);

        assistant_linear = (LinearLayout) view.findViewById(R.id.assistant_linear);
        assistant_image = (ImageView) view.findViewById(R.id.assistant_image);
        assistant_text = (TextView) view.findViewById(R.id.assistant_text);

        assistant_text.setText(helper.getCatname());
        String imageUrl = helper.getImage();
        // getImage must not return null here, since equals is called on its result.
        if (!imageUrl.equals("")) {
            Log.e("", "url:" + imageUrl);
            Utils.setImageData(imageUrl, assistant_image);
        }

        // The cast holds only while assistant_linear sits directly inside a LinearLayout in
        // assistant_item, because a view's LayoutParams type follows its parent.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) assistant_linear.getLayoutParams();

        linearParams.height = height;
        assistant_linear.setLayoutParams(linearParams);

        return view;
    }

}
