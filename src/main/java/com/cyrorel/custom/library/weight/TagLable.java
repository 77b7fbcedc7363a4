/*
 * Holds draggable text labels placed by absolute margins inside a RelativeLayout. addTextTag
 * inflates each label, gives it an animated left- or right-facing background and appends it to
 * tagViewList, while its facing (0 left, 1 right) goes into tagStausList at the same index; delete
 * and flip work on both lists by that index. A touch listener on each label moves it by the raw
 * finger delta through setPosition, clamped to this layout's bounds, and tells the listeners when
 * dragging starts and stops and where the label ended. A drag beyond 20 px consumes the release,
 * so the click listener fires only for taps.
 */
package com.cyrorel.custom.library.weight;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签展示地方
 *
 */
public class TagLable extends RelativeLayout {

    private Context context;
    /**
     * Last animated background created; shared by addTextTag and setLableFX.
     */
    AnimationDrawable ad;
    /**
     * Created lazily by addTextTag; index i of both lists describes the same label.
     */
    List<View> tagViewList;
    List<Integer> tagStausList;
    /**
     * Root of the most recently inflated label, replaced by each addTextTag.
     */
    View view ;
    /**
     * Last raw screen point of the current drag, shared by all labels and reset on each down.
     */
    int startx=0;//拖动的初始点x
    int  starty=0;//拖动的初始点y
    /**
     * Total drag distance since the last down; more than 20 px on either axis turns the release
     * into a drag instead of a click.
     */
    int longX=0,longY=0;//什么时候点击，什么时候触摸feelling

    /**
     * All three listeners are optional and are checked for null before each call.
     */
    onMoveListener  moveListener;///监听拖动
    OnGetXYlistener  mOnGetXYlistener;//监听拖动
    OnLableOnClicklistener mOnLableOnClicklistener;//点击

    /**
     * 返回标签的高度
     * @param context
     * @return
     */
    public static int getTagLableHeight(Context context){
        // 35 dp in pixels, for example 70 at density 2.
        int height=35;
        DisplayMetrics metrics=context.getResources().getDisplayMetrics();
        return (int) (height*metrics.density);
    }


    public TagLable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public TagLable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public TagLable(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * 获取整个标签集合
     * @return
     */
    public List<View> getListView(){
        // Returns the list object itself, which is null until the first addTextTag.
        return tagViewList;
    }

    /**
     *  获取标签朝向(0代表在左，1代表在右)
     * @param indext
     * @return
     */
    public int getLableType(int indext){
        // Facing of the label at that index, as stored by addTextTag or setLableFX.
        return tagStausList.get(indext);
    }

    /**
     * 删除当前索引标签
     * @param index
     */
    public void setLableDelete(int index){
        // The view and both list entries go at the same index to keep the lists aligned; later
        // labels shift down by one, so stored indexes above this one change.
        removeView(tagViewList.get(index));
        tagViewList.remove(index);
        tagStausList.remove(index);
    }
    /**
     * 删除所有标签
     */
    public void setLableAllDelete(){
        // removeAllViews also drops any child that was not added through addTextTag.
        removeAllViews();
        tagViewList.clear();
        tagStausList.clear();
    }
    /**
     * 设置所有标签的 是否显示
     */
    public void setLableAllStaus(boolean gone){
        // true hides the labels with GONE so they take no space; false shows them again.
        if(tagViewList!=null&& tagViewList.size()>0){
            for (View view: tagViewList) {
                if(gone){
                    view.setVisibility(View.GONE);
                }else{
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 设置标签是否可以点击
     * @param enable
     */
    public void setLableAllClick(boolean enable){
        if(tagViewList!=null&& tagViewList.size()>0){
            for (View view: tagViewList) {
                view.setEnabled(enable);
            }
        }
    }

    /**
     * 根据索引改变朝向
     * @param indext
     */
    public void setLableFX(int indext){
        Log.e("翻转标签", "111111-------:"+String.valueOf(tagStausList.get(indext)));
        // Flips the facing: 1 becomes 0 with the left background, any other value becomes 1 with
        // the right one, and the new background's animation is started.
        if(tagStausList.get(indext)==1){
            ad = (AnimationDrawable) getResources().getDrawable(R.drawable.lable_left_bg);
            tagStausList.set(indext, 0);
        }else{
            ad = (AnimationDrawable) getResources().getDrawable(R.drawable.lable_right_bg);
            tagStausList.set(indext,1);
        }
        Log.e("翻转标签", "222222-------:"+String.valueOf(tagStausList.get(indext)));

        tagViewList.get(indext).setBackgroundDrawable(ad);
        tagViewList.set(indext, tagViewList.get(indext));
        ad.start();
        this.invalidate();
    }

    /**
     * tag is the id handed back to the listeners, type picks the facing, x and y are the start
     * position in pixels applied as margins, and height is passed on to setPosition.
     */
    public void addTextTag(final int tag, final String str,int x, int y, final int type,final int height)  {
        if(tagViewList==null){
            tagViewList=new ArrayList<View>();
        }
        if(tagStausList==null){
            tagStausList=new ArrayList<Integer>();
        }
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.tag,null);
        TextView text=(TextView)view.findViewById(R.id.tag_text);
        text.setText(str);
        Log.e("___addTextTag____"+text.getText(), "tag:"+tag+"___content:"+str+"_____"+x+"----"+y+"");
        // type 0 faces left; any other value uses the right-facing background.
        if(type==0){
            ad = (AnimationDrawable) getResources().getDrawable(R.drawable.lable_left_bg);
        }else{
            ad = (AnimationDrawable) getResources().getDrawable(R.drawable.lable_right_bg);
        }
        view.setBackgroundDrawable(ad);
        ad.start();
        final  LinearLayout layout = (LinearLayout) view.findViewById(R.id.tag_layout);
        // Sets the shared drag start; the next down on any label replaces it.
        startx=Math.abs(x);
        starty=y;
        layout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean consume = false;
                if (v.getId() == R.id.tag_layout) {
                    switch (event.getAction()) {
                        // A down resets the reference point and the drag distance and tells the
                        // move listener that no drag is under way yet.
                        case MotionEvent.ACTION_DOWN:
                            if(moveListener!=null){
                                moveListener.onMoveChanged(false);
                            }
                            startx= (int)event.getRawX();
                            starty=(int)event.getRawY();
                            longX=0;
                            longY=0;
                            break;
                        case MotionEvent.ACTION_UP:
                            if(moveListener!=null){
                                moveListener.onMoveChanged(false);
                            }
                            // The label's current left and top in this layout are reported on
                            // every release, whether tap or drag.
                            int    left=v.getLeft();
                            int    top=v.getTop();
                            if(mOnGetXYlistener!=null){
                                mOnGetXYlistener.onGetXYClick(tag,left,top);
                            }
                            // Within 20 px on both axes the event is left unconsumed, so the
                            // view's own handling still sees the release and the click listener
                            // fires; beyond that, returning true swallows it and no click happens.
                            if(Math.abs(longX)<=20&& Math.abs(longY)<=20){
                                consume=false;
                                longX=0;
                                longY=0;
                            }else{
                                consume=true;
                                longX=0;
                                longY=0;
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            if(moveListener!=null){
                                moveListener.onMoveChanged(true);
                            }
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            // Delta from the previous move, not from the down point, because the
                            // reference point is updated after each step.
                            int dx = x - startx;
                            int dy = y - starty;
                            setPosition(v, dx, dy,0,type,str,height);
                            startx = (int) event.getRawX();
                            starty = (int) event.getRawY();
                            // The signed deltas are summed, so a drag that ends back near its
                            // start counts as a tap.
                            longX=longX+dx;
                            longY=longY+dy;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if(moveListener!=null){
                                moveListener.onMoveChanged(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return consume;
            }
        });
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mOnLableOnClicklistener!=null){
                    mOnLableOnClicklistener.onLableOnClick(tag);
                }
            }
        });
        // The label gets its real place from setPosition next, in initial mode 1.
        this.addView(layout);
        setPosition(layout, x, y, 1,type,str,height);
        tagViewList.add(layout);
        tagStausList.add(type);

    }
    /**
     * 拖动监听事件
     *
     */
    public static interface onMoveListener {

        public void onMoveChanged(boolean move);
    }
    public void setOnMoveListener(onMoveListener listener) {
        moveListener=listener;
    }

    /**
     *  获取拖动之后的xy
     *
     */
    public static interface OnGetXYlistener {

        public void onGetXYClick( int tag, int px,int py);
    }
    public void setOnGetXYlistener(OnGetXYlistener onGetXYlistener) {
        mOnGetXYlistener=onGetXYlistener;
    }


    /**
     *  获取点击事件
     *
     */
    public static interface OnLableOnClicklistener {

        public void onLableOnClick(int tag);
    }
    public void setOnLableOnClicklistener(OnLableOnClicklistener mOnLableOnClicklistener) {
        this.mOnLableOnClicklistener=mOnLableOnClicklistener;
    }



    /**
     * type 1 places a new label: dx and dy are absolute x and y and become the margins of fresh
     * RelativeLayout params. Any other type moves by dx and dy from the current left and top,
     * clamps inside this layout, lays the view out at once and stores the result in its margins so
     * later layout passes keep it there.
     */
    private void setPosition(View v, int dx, int dy, int type, int viewtype, String str, int height) {
        int parentWidth = this.getWidth();
        int parentHeight = this.getHeight();
        int l = v.getLeft();
        int t = v.getTop();
        int r = 0;
        int b = 0;
        l = l + dx;
        t = t + dy;
        // Clamp example: with a parent 1000 px wide, a view 200 px wide and a left of 850, 850 +
        // 200 reaches the edge, so left becomes 800.
        if (l < 0) {
            l = 0;
        } else if (l + v.getWidth() >= parentWidth) {
            l = parentWidth - v.getWidth();
        }
        if (t < 0) {
            t = 0;
        } else if (t + v.getHeight() >= parentHeight) {
            t = parentHeight - v.getHeight();
        }
        r = l + v.getWidth();
        b = t + v.getHeight();
        v.layout(l, t, r, b);

        if (type ==1) {
            MarginLayoutParams margin = new MarginLayoutParams(v.getLayoutParams());
            margin.setMargins(dx, dy, 0, 0);
            Log.e("view", dx+"____"+dy+"___"+str.length()+"");
            v.setLayoutParams(new RelativeLayout.LayoutParams(margin));
        } else {
            RelativeLayout.LayoutParams layout = (LayoutParams) v
                    .getLayoutParams();
            layout.leftMargin = l;
            layout.topMargin = t;
            v.setLayoutParams(layout);
        }

    }

}
