/*
 * Shows the sleep of the day in MyApp.today as swipeable pages, one for each sleep segment (time
 * slot of type 2) found in the stored minute data. onCreate reads the screen width and sets up the
 * views and date, then posts message 0 to a handler; refreshPages is the static entry that runs
 * loadPages. For each segment, parseSleepSegment turns the per-minute records into asleep/awake
 * flags and joins a segment that crosses midnight with the neighbouring day. It then reduces the
 * flags to 15 dots marked deep or not, along with a sleep percentage. A menu lets the user share a
 * screenshot to a WeChat chat or to WeChat moments.
 */
package com.lanvavik.one.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.bean.DayData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DaySleepHandler;
import unnamed.DaySleepPagerAdapter;
import unnamed.MenuItem;
import unnamed.OnMenuItemClickListener;
import unnamed.OnShareListener;
import unnamed.PopupMenu;
import unnamed.ScreenshotUtils;
import unnamed.ShareDialog;
import unnamed.SleepDayFragment;

/**
 * 日睡眠
 */
public class DaySleepActivity extends FragmentActivity implements
		OnPageChangeListener, OnClickListener, OnMenuItemClickListener,
		OnShareListener {

	/**
	 * Filled by parseDate from MyApp.today.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private ImageView quitImage;
	private TextView titleText;
	private TextView dateText;
	private ViewPager pager;
	private ImageView preImage;
	private ImageView nextImage;
	private LinearLayout menuLayout;
	/**
	 * Set in onCreate before the load message is posted, and passed to every page fragment.
	 */
	private int screenWidth = 0;

	/**
	 * Share menu items, popup and dialog are built on first use and reused after that.
	 */
	ArrayList shareItems = null;
	PopupMenu sharePopup = null;
	ArrayList webchatItems = null;
	ShareDialog shareDialog = null;

	// 适配器
	private DaySleepPagerAdapter pagerAdapter;
	/**
	 * One SleepDayFragment per accepted segment; loadPages always leaves at least one entry.
	 */
	private ArrayList pages = new ArrayList();

	/**
	 * Receives message 0 posted by onCreate; onDestroy removes it if still pending.
	 */
	private Handler handler = new DaySleepHandler(this);

	public static void refreshPages(DaySleepActivity activity) {
		activity.loadPages();
	}

	/**
	 * 解析睡眠片段
	 * 
	 * @param timeSlot
	 *            睡眠片段time_slot
	 * @param dataArray
	 *            当天的分钟数据
	 */
	private SleepDayFragment parseSleepSegment(JSONObject timeSlot,
			JSONArray dataArray) {
		if (timeSlot == null || dataArray == null) {
			return null;
		}
		// start and stop are clock minutes shifted 15 minutes earlier, sleepNum counts asleep
		// minutes, deepSleepNum counts deep dots, and deepSleepCount counts extra dots to promote.
		int start = 0, stop = 0;
		int sleepNum = 0, deepSleepNum = 0;
		int deepSleepCount = 0;
		ArrayList sleepList = new ArrayList();
		HashMap isSleepMap = new HashMap();
		HashMap sleepMap = new HashMap();
		try {
			int startMin = timeSlot.getInt("startMin");
			int endMin = timeSlot.getInt("endMin");
			JSONObject data;
			// Minute indexes run from 0 to 1439, so an end at or past 1440 is clamped to the last
			// minute.
			if (endMin >= 1440) {
				endMin = 1439; // 最后一分钟
			}
			// A segment ending within 30 minutes of midnight is dropped when the next day's first
			// sleep slot starts under 30 minutes later. For example, endMin 1430 and a next start
			// of 10 give 1440 + 10 - 1430 = 20, so null is returned. Only that first type-2 slot
			// is checked.
			if (endMin > 1410) {
				DayData otherDayData = MyApp.dayDataStore
						.getDayData(AppUtils.addDays(MyApp.today, 1));
				if (otherDayData != null) {
					JSONArray otherTimeSlots = new JSONArray(
							otherDayData.timeSlot);
					if (otherTimeSlots.length() > 0) {
						for (int i = 0; i < otherTimeSlots.length(); i++) {
							JSONObject slot = otherTimeSlots.getJSONObject(i);
							int type = slot.getInt("type");
							if (type == 2) {
								int slotStart = slot.getInt("startMin");
								if (1440 + slotStart - endMin < 30) {
									return null;
								}
								break;
							}
						}
					}
				}
			}
			// A segment starting within 30 minutes after midnight may take in the previous day's
			// last sleep slot, found by scanning that day's slots backwards.
			if (startMin < 30) {
				DayData otherDayData = MyApp.dayDataStore
						.getDayData(AppUtils.addDays(MyApp.today, -1));
				if (otherDayData != null) {
					JSONArray otherDataArray = new JSONArray(
							otherDayData.data);
					JSONArray otherTimeSlots = new JSONArray(
							otherDayData.timeSlot);

					if (otherTimeSlots.length() > 0) {
						for (int i = otherTimeSlots.length(); i > 0; i--) {
							JSONObject slot = otherTimeSlots
									.getJSONObject(i - 1);
							int type = slot.getInt("type");
							if (type == 2) {
								int slotStop = slot.getInt("endMin");
								// The gap across midnight is under 30 minutes, for example
								// slotStop 1430 and startMin 5 give 15. The previous day's minutes
								// from that slot's start to 1439 are then put at the front of the
								// list. The first minute counts as asleep when e is 0, and each
								// later minute only when f is 2 and e is 0.
								if (1440 + startMin - slotStop < 30) {
									int slotStart1 = slot.getInt("startMin");
									data = otherDataArray
											.getJSONObject(slotStart1);
									if (data.getInt("e") != 0) {
										// The 15-minute shift wraps around the day; for example, a
										// slot start of 1380 gives (2820 - 15) % 1440 = 1365.
										start = (1440 + slotStart1 - 15) % 1440;
										sleepList.add(false);
									} else {
										sleepNum++;
										start = (1440 + slotStart1 - 15) % 1440;
										sleepList.add(true);
									}
									for (int j = slotStart1 + 1; j < 1440; j++) {
										data = otherDataArray.getJSONObject(j);
										if (data.getInt("f") != 2) {
											sleepList.add(false);
										} else if (data.getInt("e") == 0
												&& data.getInt("f") == 2) {
											sleepNum++;
											sleepList.add(true);
										} else {
											sleepList.add(false);
										}
									}
									// Setting -1 makes the loop below start at minute 0 of today,
									// and the non-empty list skips the branch that would add
									// startMin again.
									startMin = -1;
								}
								break;
							}
						}
					}
				}
			}
			// Without a merge, the first minute decides the start and is asleep when e is 0; for
			// example, startMin 10 gives start (1450 - 15) % 1440 = 1435.
			if (sleepList.size() <= 0) {
				data = dataArray.getJSONObject(startMin);
				if (data.getInt("e") == 0) {
					sleepNum++;
					start = (1440 + startMin - 15) % 1440;
					sleepList.add(true);
				} else {
					start = (1440 + startMin - 15) % 1440;
					sleepList.add(false);
				}
			}
			// Middle minutes are asleep only when f is 2 and e is 0. The end minute is added
			// separately below, so an unmerged segment has len = endMin - startMin + 1; for
			// example, 60 to 539 gives 480.
			for (int i = startMin + 1; i < endMin; i++) {
				data = dataArray.getJSONObject(i);
				if (data.getInt("f") != 2) {
					sleepList.add(false);
				} else if (data.getInt("e") == 0 && data.getInt("f") == 2) {
					sleepNum++;
					sleepList.add(true);
				} else {
					sleepList.add(false);
				}
			}
			data = dataArray.getJSONObject(endMin);
			if (data.getInt("e") != 0) {
				stop = (1440 + endMin - 15) % 1440;
				sleepList.add(false);
			} else {
				sleepNum++;
				sleepList.add(true);
				stop = (1440 + endMin - 15) % 1440;
			}
			// The minutes are split into 15 dots of len / 15 minutes each, and the remainder goes
			// to the last dot. For example, len 100 gives 14 dots of 6 and a last dot of 16. With
			// fewer than 15 minutes the width is 0, so dots with no minutes get sum 0 and count as
			// deep, because 0 >= 0.
			int dotCount = 15;
			int len = sleepList.size();
			int dotWidth = len / dotCount;
			int element = len % dotCount;
			int i,j,k;
			k = 0;
			boolean asleep;
			int numSleep = 0;
			for (i = 0; i < dotCount; i++) {
				numSleep = 0;
				int offset = i * dotWidth;
				int sum = 0;
				for (j = 0; j < dotWidth; j++) {
					sum++;
					asleep = (Boolean) sleepList.get(offset + j);
					numSleep += asleep ? 1 : 0;
				}
				if (i == dotCount - 1) {
					offset = dotWidth * dotCount;
					for (int w = 0; w < element; w++) {
						sum++;
						asleep = (Boolean) sleepList.get(offset + w);
						numSleep += asleep ? 1 : 0;
					}
				}
				// A dot is deep when at least 80% of its minutes are asleep; for a 6-minute dot
				// that means 5 minutes, since 4.8 is needed.
				float percent80 = (float) sum * .8f;
				sleepMap.put(k, numSleep);
				if (numSleep >= percent80) {
					deepSleepNum++;
					isSleepMap.put(k, 1);
				} else {
					isSleepMap.put(k, 0);
				}
				k++;
			}
			float deepPercent = 0;
			if (deepSleepNum > 0 && k > 0) {
				deepPercent = (float) deepSleepNum / (float) k * 100;
			}
			int percent = 0;
			float realPercent = 0f;
			if (len > 0) {
				percent = (int) Math
						.rint((float) sleepNum / (float) len * 100);
				realPercent = (float) sleepNum / (float) len * 100;
			}
			// Each dot stands for 100 / 15 = 6.666667 percent. The gap between the overall sleep
			// percentage and the deep-dot percentage becomes a dot count, rounded up when the
			// leftover is at least 0.5 points. For example, 70 - 40 = 30 gives 4, with 3.33 left
			// over, so 5.
			float difference = realPercent - deepPercent;
			if (difference >= 0.5) {
				float countf = (difference / 6.666667F);
				deepSleepCount = (int) countf;
				float temp = (float) deepSleepCount * 6.666667F;
				if ((difference - temp) >= 0.5) {
					deepSleepCount++;
				}
			}
			if (deepSleepCount > 0) {
				// When the deep dots plus the extra ones reach all 15 dots, every dot is marked
				// deep.
				if ((deepSleepNum + deepSleepCount) >= k) { // 大于或等于n个点全变深睡
					isSleepMap.clear();
					for (int v = 0; v < k; v++) {
						isSleepMap.put(v, 1);
					}
				} else { // 小于n个
					int key = 0;
					for (j = 0; j < deepSleepCount; j++) {
						key = 0;
						// Each pass picks the highest-index dot not yet deep, since every stored
						// minute count is at least 0. The dots are promoted from the last one
						// backwards; for example, two extra dots mark dots 14 and then 13.
						for (i = 0; i < k; i++) {
							key = (((Integer) isSleepMap.get(i)) == 0 && ((Integer) sleepMap
									.get(i)) > -1) ? i : key;
						}
						if (key >= 0) {
							isSleepMap.put(key, 1);
						}
					}
				}
			}
			SleepDayFragment segmentFragment = new SleepDayFragment(start, stop,
					len, percent, screenWidth, isSleepMap);
			return segmentFragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void initViews() {
		parseDate();
		quitImage = (ImageView) findViewById(R.id.sleep_day_quit_image);
		titleText = (TextView) findViewById(R.id.sleep_day_title_txt);
		dateText = (TextView) findViewById(R.id.sleep_day_date_txt);
		pager = (ViewPager) findViewById(R.id.sleep_day_page);
		preImage = (ImageView) findViewById(R.id.pre_image);
		nextImage = (ImageView) findViewById(R.id.next_image);
		menuLayout = (LinearLayout) findViewById(R.id.menu_lnly);
		quitImage.setOnClickListener(this);
		preImage.setOnClickListener(this);
		nextImage.setOnClickListener(this);
		menuLayout.setOnClickListener(this);
		titleText.setTypeface(MyApp.cnTypeface);
		dateText.setTypeface(MyApp.cnTypeface);
	}

	/**
	 * Each arrow is shown only where a neighbouring page exists; with one page or none, both are
	 * hidden.
	 */
	private void updateNavArrows(int position) {
		int size = pages.size();
		if (size <= 1) {
			nextImage.setVisibility(View.GONE);
			preImage.setVisibility(View.GONE);
		} else if (position == 0) {
			nextImage.setVisibility(View.VISIBLE);
			preImage.setVisibility(View.GONE);
		} else if (position == (--size)) {
			nextImage.setVisibility(View.GONE);
			preImage.setVisibility(View.VISIBLE);
		} else {
			nextImage.setVisibility(View.VISIBLE);
			preImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The popup is created once with the first anchor and reused; its single item, id 0, opens the
	 * WeChat dialog.
	 */
	private void showShareMenu(View anchor) {
		if (shareItems == null) {
			shareItems = new ArrayList();
			MenuItem shareSetting = new MenuItem(this, 0,
					R.drawable.share_icon, R.string.share_str);
			shareItems.add(shareSetting);
		}
		if (sharePopup == null) {
			sharePopup = new PopupMenu(this, shareItems, anchor);
			sharePopup.setOnMenuItemClickListener(this);
		}
		sharePopup.show();
	}

	private void updateDateText() {
		// Locale.US keeps the month and day digits in ASCII whatever the device locale.
		String format = getString(R.string.show_slect_data);
		String current = String.format(Locale.US, format, month, day);
		dateText.setText(current);
	}

	private void showNextPage() {
		int size = pages.size();
		int index = pager.getCurrentItem();
		if (index < size) {
			index++;
			pager.setCurrentItem(index);
		}
	}

	private void showPreviousPage() {
		int index = pager.getCurrentItem();
		if (index > 0) {
			index--;
			pager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_day_quit_image:
			finish();
			break;
		case R.id.menu_lnly:
			showShareMenu(v);
			break;
		case R.id.pre_image:
			showPreviousPage();
			break;
		case R.id.next_image:
			showNextPage();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_day_sleeping);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		initViews();
		updateDateText();
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateNavArrows(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * MyApp.today is read as year-month-day separated by "-"; a part that is not a number throws
	 * NumberFormatException.
	 */
	private void parseDate() {
		String[] dateStr = MyApp.today.split("-");
		year = Integer.parseInt(dateStr[0]);
		month = Integer.parseInt(dateStr[1]);
		day = Integer.parseInt(dateStr[2]);
	}

	private void loadPages() {
		DayData data = MyApp.dayDataStore.getDayData(MyApp.today);
		if (data != null) {
			try {
				JSONArray jsonArray = new JSONArray(data.data);
				// An empty timeSlot string is treated as no slots, rather than passed to the JSON
				// parser.
				JSONArray timeSlots = !TextUtils.isEmpty(data.timeSlot) ? new JSONArray(
						data.timeSlot) : new JSONArray();
				if (timeSlots.length() > 0) {
					for (int i = 0; i < timeSlots.length(); i++) {
						JSONObject slot = (JSONObject) timeSlots.get(i);
						int type = slot.getInt("type");
						if (type == 2) {
							SleepDayFragment segmentFragment = parseSleepSegment(
									slot, jsonArray);
							if (segmentFragment != null) {
								pages.add(segmentFragment);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When no segment is accepted, a zero-filled page with no dot map is added, so the pager
		// always has content.
		int len = pages.size();
		if (len == 0) {
			SleepDayFragment segmentFragment = new SleepDayFragment(0, 0, 0, 0,
					screenWidth, null);
			pages.add(segmentFragment);
		}
		updateNavArrows(0);
		pagerAdapter = new DaySleepPagerAdapter(this,
				getSupportFragmentManager(), pages);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	private void showWechatShareDialog() {
		if (webchatItems == null) {
			webchatItems = new ArrayList();
			MenuItem sendToFriends = new MenuItem(this, 0,
					R.drawable.sns_weixin_icon, R.string.webchat);
			webchatItems.add(sendToFriends);
			MenuItem sendToMoments = new MenuItem(this, 1,
					R.drawable.sns_weixin_timeline_icon, R.string.webchat_moments);
			webchatItems.add(sendToMoments);
		}
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this, webchatItems);
			shareDialog.setOnShareListener(this);
		}
		shareDialog.show();
	}

	/**
	 * Ids 0 and 1 match the items built in showWechatShareDialog, and the same id is passed to
	 * AppUtils.shareToWeChat along with a fresh screenshot.
	 */
	@Override
	public void onShareItemClick(MenuItem item) {
		switch (item.getId()) {
		case 0: // to WeChat chat
			AppUtils.shareToWeChat(this, ScreenshotUtils.captureScreen(this, 0),
					getString(R.string.webchat), 0);
			break;
		case 1: // to WeChat moments
			AppUtils.shareToWeChat(this, ScreenshotUtils.captureScreen(this, 0),
					getString(R.string.webchat_moments), 1);
			break;
		}
	}

	@Override
	public void onMenuItemClick(MenuItem item) {
		switch (item.getId()) {
		case 0:
			showWechatShareDialog();
			break;
		default:
			break;
		}
	}
}
