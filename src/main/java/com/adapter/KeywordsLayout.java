/*
 * Fills a ViewFlipper with pages of clickable keyword labels drawn from a fixed keyword list. The
 * constructor precomputes five groups, each holding four pages of five keyword indices.
 * createKeywordGroup picks one group at random and builds each page as a horizontal row of five
 * TextViews, highlighted in a checkerboard pattern, then starts flipping. Touching a label pauses
 * flipping and whitens its text. Releasing it restores the colour and, one second later, advances
 * one page and resumes flipping. A click passes the label text to the KeywordItemClick registered
 * through setItemClick.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.util.SkinUpdateUtil;

import java.util.Random;

public class KeywordsLayout {

	Context mcontext;
	ViewFlipper viewFlipper;
	private KeywordItemClick itemClick;
	/**
	 * The array is indexed as [group][page][slot], and each value is an index into keywords. The
	 * values reach 99, so keywords must keep at least 100 entries.
	 */
	private int[][][] calculateIndexs;

	private final String[] keywords = { "销售", "文员", "司机", "会计", "兼职", "普工",
			"客服", "助理", "物流", "平面设计", "行政", "实习", "机械", "施工员", "出纳", "业务员",
			"学徒", "网络", "电工", "保安", "设计", "采购", "财务", "外贸", "人事", "设计师", "英语",
			"收银员", "汽车", "CAD", "前台", "电气", "计算机", "业务", "电子", "导购", "服务员",
			"电脑", "电子商务", "房地产", "java", "编辑", "预算员", "营业员", "销售代表", "厨师", "酒店",
			"收银", "技术", "教师", "物业", "工程师", "电话营销", "模具", "数控", "武汉", "策划",
			"资料员", "经理", "仓库", "装饰", "人力资源", "实习生", "电话销售", "焊工", "仓管",
			"行政助理", "CNC", "园林", "富士康", "储备干部", "食品", "操作工", "医药", "置业顾问",
			".Net", "统计", "双休", "会计助理", "建筑", "技术员", "销售助理", "车工", "银行", "淘宝",
			"护士", "广告", "管理", "汽车销售", "生产", "加工中心", "售后", "日语", "叉车", "武昌",
			"服装", "维修", "钳工", "应届", "黄石" };

	public KeywordsLayout(Context context, ViewFlipper flipper) {
		mcontext = context;
		viewFlipper = flipper;
		calculateIndexs = calculateIndex();
	}

	public void createKeywordGroup() {
		// Removing the old pages first means repeated calls replace the keyword set instead of
		// adding to it.
		viewFlipper.removeAllViews();
		viewFlipper.stopFlipping();

		boolean isOuHe = false;
		
		Random random = new Random();
		int[][] layouts = calculateIndexs[random.nextInt(calculateIndexs.length)];

		for (int i = 0; i < layouts.length; i++) {
			int[] textViews = layouts[i];
			LinearLayout layout = new LinearLayout(mcontext);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// isOuHe flips once per page, so it is true for page 0, false for page 1, and so on.
			// That alternation offsets the highlighted slots from one row to the next.
			if(isOuHe){
				isOuHe = false;
			}else{
				isOuHe = true;
			}

			for (int j = 0; j < textViews.length; j++) {
				TextView keywordView = new TextView(mcontext);
				keywordView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						TextView tv = (TextView) v;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							viewFlipper.stopFlipping();
							// The text turns white on touch down. Returning false leaves the event
							// unconsumed, so the click listener still fires.
							tv.setTextColor(Color.parseColor("#FFFFFF"));
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// The tag holds the label's own colour, set below before the view is
							// shown, and that colour is restored on release.
							tv.setTextColor((Integer) tv.getTag());
							Handler handle = new Handler();
							handle.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The next index wraps from 3 back to 0, which matches the
									// four pages each group creates.
									viewFlipper
											.setDisplayedChild(viewFlipper
													.getDisplayedChild() == 3 ? 0
													: viewFlipper
															.getDisplayedChild() + 1);
									viewFlipper.startFlipping();
								}
							}, 1000);
						}
						return false;
					}
				});

				keywordView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView tv = (TextView) v;
						if (itemClick != null) {
							itemClick.itemClick(tv.getText().toString());
						}
					}
				});

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);

				keywordView.setLayoutParams(layoutParams);
				keywordView.setGravity(Gravity.CENTER);
				keywordView.setPadding(3, 0, 3, 0);
				keywordView.setShadowLayer(1, 1, 1, Color.parseColor("#DBDBDB"));

				keywordView.setText(keywords[textViews[j]]);
				int color;
				// Highlighted slots use size 15 and a fixed red. The others use size 14 and the
				// colour returned by SkinUpdateUtil.loadSkinColor with argument 1.
				if (isOuHeM(j,isOuHe)) {
					keywordView.setTextSize(15);
					color = Color.parseColor("#C44046");
					keywordView.setTextColor(color);
				} else {
					keywordView.setTextSize(14);
					color = SkinUpdateUtil.loadSkinColor(mcontext, 1);
					keywordView.setTextColor(color);
				}
				// The chosen colour is kept as the tag so the touch handler can restore it after
				// the white highlight.
				keywordView.setTag(color);
				layout.addView(keywordView);
			}
			viewFlipper.addView(layout);
		}
		viewFlipper.startFlipping();
	}
	
	/**
	 * Returns true for even slots when isOuHe is true and for odd slots when it is false. For
	 * example, slot 2 is highlighted on page 0 and plain on page 1, which produces the
	 * checkerboard pattern.
	 */
	private boolean isOuHeM(int j ,boolean isOuHe) {
		boolean isOuHeB = false;
		if(isOuHe){
			isOuHeB = (j%2==0);
		}else{
			isOuHeB = !(j%2==0);
		}
		return isOuHeB;
	}

	public void setItemClick(KeywordItemClick item) {
		itemClick = item;
	}

	public interface KeywordItemClick {
		public void itemClick(String keyword);
	}

	/**
	 * The 100 indices are split in order, so group g, page p, slot s holds 20g+5p+s. For example,
	 * group 2, page 1, slot 3 holds 48. The inner arrays created by the first allocation are each
	 * replaced.
	 */
	private int[][][] calculateIndex() {
		int[][][] keysIndex = new int[5][4][5];
		keysIndex[0] = new int[][] { { 0, 1, 2, 3, 4 }, { 5, 6, 7, 8, 9 },
				{ 10, 11, 12, 13, 14 }, { 15, 16, 17, 18, 19 } };
		keysIndex[1] = new int[][] { { 20, 21, 22, 23, 24 },
				{ 25, 26, 27, 28, 29 }, { 30, 31, 32, 33, 34 },
				{ 35, 36, 37, 38, 39 } };
		keysIndex[2] = new int[][] { { 40, 41, 42, 43, 44 },
				{ 45, 46, 47, 48, 49 }, { 50, 51, 52, 53, 54 },
				{ 55, 56, 57, 58, 59 } };
		keysIndex[3] = new int[][] { { 60, 61, 62, 63, 64 },
				{ 65, 66, 67, 68, 69 }, { 70, 71, 72, 73, 74 },
				{ 75, 76, 77, 78, 79 } };
		keysIndex[4] = new int[][] { { 80, 81, 82, 83, 84 },
				{ 85, 86, 87, 88, 89 }, { 90, 91, 92, 93, 94 },
				{ 95, 96, 97, 98, 99 } };
		return keysIndex;
	}

}
