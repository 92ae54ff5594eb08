/*
 * Builds one schedule card. It is a horizontal row with a main column on the left and a side strip
 * on the right. The main column holds two FunctionText fields above seven day toggles and an edit
 * button. The side strip holds confirm, cancel and delete buttons and an on/off switch. The
 * constructor only lays out views. Callers then set mDetail, mList and position before initValue
 * runs or initEvent's listeners fire, because isAdded and the remove handlers read them without
 * null checks. The shared isEdit flag, read through clickVerifylistener, lets day toggles and text
 * fields react to clicks only in edit mode. Changes go into the Detail through updateDetail and
 * then to DBService, and a removal is announced by a broadcast that carries the card's position.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;

import java.util.List;

public class CardBase extends LinearLayout
{
	public LinearLayout mainLayout;
	public LinearLayout bottomLayout;
	public Week[] mWeeks;
	public FunctionText mMain;
	public LinearLayout subLayout;
	public SwitchButton mSwitch;
	public LinearLayout topLayout;
	public FunctionText mAssist;
	public CtrlWeight mEdit;
	/**
	 * List holding this card's entry; cancel and delete remove the element at position, so
	 * position must be a valid index into it.
	 */
	public List<Detail> mList;
	public CtrlWeight mConfirm;
	public CtrlWeight mCancel;
	public CtrlWeight mDelete;
	/**
	 * Index of this card in mList, also sent as the payload of the removeitem broadcast.
	 */
	public int position;
	public Detail mDetail;
	FragmentManager fm;

	/**
	 * Read by clickVerifylistener and changed only through setEditModel, so it gates every field
	 * and day toggle at once.
	 */
	private boolean isEdit = false;

	Context ctx;
	/**
	 * 整个card区域是否可以编辑
	 */
	CtrledWeight.OnClickVerifyListener clickVerifylistener = new CtrledWeight.OnClickVerifyListener()
	{
		public boolean verify()
		{
			return isEdit;
		}
	};

	public CardBase(Context context, FragmentManager manager)
	{
		super(context);
		ctx = context;
		fm = manager;
		init();
	}

	public void setDetail(Detail mDetail)
	{
		this.mDetail = mDetail;
	}

	/**
	 * 初始化自定义view的值
	 */
	public void initValue()
	{
		if (mDetail != null)
		{
			// A Detail whose id is ID_NOTHING has no stored row yet, so a new card opens straight
			// in edit mode.
			if (isAdded())
			{
				System.out.println("进入编辑模式----->" + mDetail.getId());
				setEditModel(true);
			} else
				setEditModel(false);

			// The listener is cleared so that restoring the stored state does not call
			// updateDetail2DB; it stays cleared until initEvent sets it again.
			mSwitch.setOnCheckedChangeListener(null);
			mSwitch.setCheckedNoAnimator(mDetail.getStateChecked());

			for (int i = 1; i < 8; i++)
				mWeeks[i].setState(false);
			// Week is a comma list of day numbers such as "1,3,"; split drops the trailing empty
			// piece, so that value turns on mWeeks[1] and mWeeks[3], and any piece that is not a
			// number from 1 to 7 throws.
			if (!mDetail.getWeek().equals(""))
			{
				String[] strings = mDetail.getWeek().split(",");

				for (String week : strings)
				{
					int weekData = Integer.parseInt(week);
					mWeeks[weekData].setState(true);
				}
			}
		}
	}

	/**
	 * The main column is added before the side strip, so it sits on the left and takes the spare
	 * width through its weight of 1.
	 */
	private void init()
	{
		initRoot();
		initMain();
		initSub();
	}

	/**
	 * 初始化子布局 此布局用来承载确认、取消、删除按钮和开关，这些按钮默认隐藏
	 */
	private void initSub()
	{
		if (subLayout == null)
			subLayout = new LinearLayout(ctx);
		subLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		subLayout.setGravity(Gravity.CENTER);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The three buttons share defaultParams and start hidden; setEditModel swaps them with the
		// switch and edit button.
		mSwitch = (SwitchButton) LayoutInflater.from(ctx).inflate(R.layout.switch_button, null);
		LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		defaultParams.setMargins(0, 0, 20, 0);
		mDelete = new CtrlWeight(ctx, defaultParams, R.drawable.button_delete, false);
		mCancel = new CtrlWeight(ctx, defaultParams, R.drawable.button_cancel, false);
		mConfirm = new CtrlWeight(ctx, defaultParams, R.drawable.button_confirm, false);

		subLayout.addView(mConfirm);
		subLayout.addView(mCancel);
		subLayout.addView(mDelete);
		subLayout.addView(mSwitch);
		addView(this.subLayout);
	}

	private void initMain()
	{
		initTop();
		initBottom();
		if (mainLayout == null)
			mainLayout = new LinearLayout(ctx);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(topLayout);
		mainLayout.addView(bottomLayout);
		addView(mainLayout);
	}

	private void initBottom()
	{
		if (bottomLayout == null)
			bottomLayout = new LinearLayout(ctx);
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Length 8 so day numbers 1 to 7 index directly; slot 0 stays null.
		mWeeks = new Week[8];
		for (int i = 1; i < 8; i++)
		{
			mWeeks[i] = new Week(ctx, i);
			mWeeks[i].setOnClickVerifyListener(clickVerifylistener);
			bottomLayout.addView(mWeeks[i]);
		}

		mEdit = new CtrlWeight(ctx, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), R.drawable.button_edit);
		mEdit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				System.out.println("触发了mEdit");
				// Entering edit mode snapshots the current values with saveAll, so that cancel can
				// put them back through resetAll.
				setEditModel(true);
				saveAll();
			}
		});
		bottomLayout.addView(mEdit);
	}

	private void initTop()
	{
		if (topLayout == null)
			topLayout = new LinearLayout(ctx);
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (mAssist == null)
			mAssist = new FunctionText(ctx, fm, FunctionText.DIALOG_NUMBER);
		if (mMain == null)
			mMain = new FunctionText(ctx, fm, FunctionText.DIALOG_TIME);
		mMain.setOnClickVerifyListener(clickVerifylistener);
		mAssist.setOnClickVerifyListener(clickVerifylistener);
		topLayout.addView(mAssist);
		topLayout.addView(mMain);
	}

	private void initRoot()
	{
		AbsListView.LayoutParams al = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		setLayoutParams(al);
		setBackgroundResource(R.drawable.shapes);
		setPadding(20, 10, 20, 10);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void initEvent()
	{
		mSwitch.setOnClickVerifyListener(new SwitchButton.OnClickVerifyListener()
		{
			public boolean verify(SwitchButton sb)
			{
				return true;
			}
		});
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Each toggle writes the whole card state, not only the switch, through
				// updateDetail into the database.
				updateDetail2DB();
				System.out.println(isChecked);
			}
		});
		mCancel.setOnCompleteListener(new CtrlWeight.OnCompleteListener()
		{
			public void complete()
			{
				// An unsaved new card is dropped from the list and view; a stored card leaves edit
				// mode and restores the values snapshotted when editing began.
				if (isAdded()) {
					mList.remove(position);
					removeUI();
				}
				else
				{
					setEditModel(false);
					resetAll();
				}
			}
		});
		mDelete.setOnCompleteListener(new CtrlWeight.OnCompleteListener()
		{
			public void complete()
			{
				mList.remove(position);
				removeUI();
				// Only a stored card has a database row to delete; an unsaved one is only taken
				// out of the list and view.
				if (!isAdded())
					DBService.getInstance(ctx).deleteDetail(mDetail.getId());
			}
		});
		mConfirm.setOnCompleteListener(new CtrlWeight.OnCompleteListener()
		{
			public void complete()
			{
				// This listener only leaves edit mode; it does not write the edited values itself.
				setEditModel(false);
			}
		});
	}

	protected boolean isAdded()
	{
		// ID_NOTHING marks a Detail with no stored row yet; a null mDetail throws here.
		return mDetail.getId() == Detail.ID_NOTHING;
	}

	public void setEditModel(boolean b)
	{
		isEdit = b;
		// Edit mode hides the switch and edit button and shows confirm, cancel and delete.
		int normal = b ? View.GONE : View.VISIBLE;
		int edit = b ? View.VISIBLE : View.GONE;
		mSwitch.setVisibility(normal);
		mEdit.setVisibility(normal);
		mConfirm.setVisibility(edit);
		mCancel.setVisibility(edit);
		mDelete.setVisibility(edit);
		// The fade-in plays on the three edit buttons on every call, including when they have just
		// been set to GONE.
		YoYo.with(Techniques.FadeIn).duration(1000L).playOn(mConfirm);
		YoYo.with(Techniques.FadeIn).duration(1000L).playOn(mCancel);
		YoYo.with(Techniques.FadeIn).duration(1000L).playOn(mDelete);
	}

	private void resetAll()
	{
		for (int i = 1; i < 8; i++)
			mWeeks[i].reset();
		mMain.reset();
		mAssist.reset();
	}

	private void saveAll()
	{
		for (int i = 1; i < 8; i++)
			mWeeks[i].save();
		mMain.save();
		mAssist.save();
	}

	protected void updateDetail()
	{
		if (mDetail != null)
		{
			mDetail.setAssist_value(mAssist.getMainValue());
			mDetail.setMain_value(mMain.getMainValue());
			mDetail.setWeek(getWeeksValue());
			mDetail.setState(getSwitchState());
		}

	}

	protected void updateDetail2DB()
	{
		updateDetail();
		DBService.getInstance(ctx).updateDetail(mDetail);
	}

	protected void insertDetail2DB()
	{
		updateDetail();
		DBService.getInstance(ctx).createDetail(mDetail);
	}

	protected int getSwitchState()
	{
		return mSwitch.isChecked() ? Detail.STATE_ON : Detail.STATE_OFF;
	}

	protected String getWeeksValue()
	{
		StringBuilder sBuilder = new StringBuilder();

		for (int i = 1; i < 8; i++)
		{
			// Days are appended in ascending order with a trailing comma, e.g. days 2 and 5 give
			// "2,5,"; no days gives an empty string, which initValue reads as no days set.
			if (mWeeks[i].currentState)
				sBuilder.append(i + ",");
		}
		return sBuilder.toString();
	}

	protected Detail getCurrentDetail()
	{
		// Builds a separate Detail from the current views without changing mDetail; only id and
		// type are taken from mDetail.
		Detail d = new Detail();
		d.setAssist_value(mAssist.getMainValue());
		d.setMain_value(mMain.getMainValue());
		d.setWeek(getWeeksValue());
		d.setState(getSwitchState());
		d.setId(mDetail.getId());
		d.setType(mDetail.getType());
		return d;
	}

	/**
	 * 删除公共组件自定义的方法
	 */
	protected void removeUI()
	{
		// Only the position is sent; removing the view is left to the receiver of this broadcast.
		Intent i = new Intent("com.dalrafen.timetask.removeitem");
		i.putExtra("position", position);
		ctx.sendBroadcast(i);
	}

	public void test(String s)
	{
		mAssist.setMainValue(s);
	}
}
