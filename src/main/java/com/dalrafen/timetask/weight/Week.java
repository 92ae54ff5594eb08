/*
 * A toggleable weekday button: a vertical LinearLayout holding a text label above a 4dp underline
 * bar, both tinted by the selection state. Clicks reach clickVerifySuccess, which flips that
 * state. save() snapshots the state and reset() restores and repaints it, so a caller can save,
 * let the user edit, then revert.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.TaskApp;

/*
 *  周 控件 可点击
 *  <p>点击后切换选中状态</p>
 */
public class Week extends CtrledWeight {
     ///变量定义
     ///已点击的颜色 using color整数
     static final int  BUTTON_CLICKED = 0xff3498db;
     ///未点击的颜色 using color 整数
     static final int  BUTTON_UNCLICK = 0xffbdc3c7;

     ///顺序为：周一， 周二，周三，。。。周日
      public  static final  int[] WEEK_RESOURCE={
             -1,
              R.string.week_monday,
              R.string.week_tuesday,
              R.string.week_wednesday,
              R.string.week_thursday,
              R.string.week_friday,
              R.string.week_saturday,
              R.string.week_sunday
      };
     TextView mTv;
     ///下划线
     LinearLayout mLinear;

     ///当前状态（是否点击）
     boolean   currentState =false;

     ///保存的状态
     boolean savedState ;

     ///上下文
     Context ctx;


    /**
     * Builds no child views and leaves ctx unset, so setState would have no mTv or mLinear to
     * color until init(res) has run.
     */
    public Week(Context context) {
        super(context);
        listener=null;
    }

    public Week(Context context,int res) {
        super(context);
        listener=null;
        // ctx must be set before init(res), which creates both child views from it.
        ctx=context;
        init(res);
        setOnClickListener(this);
    }

    @Override
    protected void init(int res) {
        mTv = new TextView(ctx);
        mLinear = new LinearLayout(ctx);
        // res indexes WEEK_RESOURCE, so valid values run from 1 (Monday) to 7 (Sunday).
        mTv.setText(WEEK_RESOURCE[res]);
        mTv.setTextSize(18);
        mTv.setTextColor(BUTTON_UNCLICK);
        mLinear.setBackgroundColor(BUTTON_UNCLICK);
        mLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT
                , TaskApp.Dp2Px(4)));

        LinearLayout.LayoutParams lp
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                ,LinearLayout.LayoutParams.WRAP_CONTENT);
        ///添加右边距
        lp.setMargins(0, 0, TaskApp.Dp2Px(20), 0);
        this.setLayoutParams(lp);
        ///垂直排列
        this.setOrientation(LinearLayout.VERTICAL);

        this.addView(mTv);
        this.addView(mLinear);

    }

    @Override
    protected void init() {

    }

    public void setState(boolean state) {
       // Text and underline get the same color, so both always show the same state.
       int res=state?BUTTON_CLICKED:BUTTON_UNCLICK;
       mTv.setTextColor(res);
       mLinear.setBackgroundColor(res);
       currentState=state;
    }
    //save current state
    @Override
    protected void save() {
       savedState=currentState;
    }

    @Override
    protected void reset() {
       // Goes through setState so the views are repainted, not just the flag restored.
       currentState=savedState;
       setState(currentState);
    }

    @Override
    protected void clickVerifySuccess(View v) {
       // Each verified click inverts the state, e.g. unselected grey becomes selected blue.
       setState(!currentState);
    }
}
