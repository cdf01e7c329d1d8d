/*
 * Shows sleep figures for the current week and month as two swipeable pages. onCreate runs
 * loadData, which reads stored day records, builds one labelled bar per day split into deep and
 * light sleep, and works out totals, averages and deep-sleep percentages. onCreateView then calls
 * initViews, which hands those values to two SleepPageFragment pages. Arrow clicks and page
 * selection keep the visible arrows in step with the current page.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.bean.DayData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SleepInfoFragment extends Fragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private View rootView;
    private ViewPager pager;
    private InfoPagerAdapter adapter;
    private ArrayList<SleepPageFragment> pages = new ArrayList<SleepPageFragment>();
    /**
     * Bar lists that loadData fills and that the pages receive by reference.
     */
    private ArrayList weekItems = new ArrayList();
    private ArrayList monthItems = new ArrayList();
    /**
     * Week totals are in stored units; loadData divides by 60 only for the bar labels.
     */
    private int weekTotal = 0;
    private int weekDeepTotal = 0;
    private int weekAverage = 0;
    private int weekPercent = 0;

    private int monthTotal = 0;
    private int monthDeepTotal = 0;
    private int monthAverage = 0;
    private int monthPercent = 0;
    private ImageView preImage;
    private ImageView nextImage;

    /**
     * Needs loadData to have run first, because each page gets the totals, averages and item lists
     * when it is built. Clearing pages keeps exactly two entries if the view is created again.
     */
    private void initViews() {
        pager = (ViewPager) rootView.findViewById(R.id.info_pager);
        preImage = (ImageView) rootView.findViewById(R.id.pre_image);
        nextImage = (ImageView) rootView.findViewById(R.id.next_image);
        preImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);

        SleepPageFragment weekPage = new SleepPageFragment(0, weekTotal, weekAverage,
                weekPercent, weekItems);
        SleepPageFragment monthPage = new SleepPageFragment(1, monthTotal, monthAverage,
                monthPercent, monthItems);
        pages.clear();
        pages.add(weekPage);
        pages.add(monthPage);

        adapter = new InfoPagerAdapter(this, getChildFragmentManager(), pages);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(adapter);

        // The pager opens on page 0, so the arrows are set for the first page here rather than
        // waiting for a selection callback.
        updateArrows(0);
    }

    /**
     * Shows an arrow only where a neighbouring page exists: none for zero or one page, only next
     * on the first page, only previous on the last, and both in between. With the two pages here,
     * index 0 shows next and index 1 shows previous.
     */
    private void updateArrows(int index) {
        int length = pages.size();
        if (length <= 1) {
            nextImage.setVisibility(View.GONE);
            preImage.setVisibility(View.GONE);
        } else if (index == 0) {
            nextImage.setVisibility(View.VISIBLE);
            preImage.setVisibility(View.GONE);
        } else {
            if (index == length - 1) {
                nextImage.setVisibility(View.GONE);
                preImage.setVisibility(View.VISIBLE);
            } else {
                nextImage.setVisibility(View.VISIBLE);
                preImage.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Resets every total, then fills the week by position from getWeekData and the month by date
     * match from getMonthData.
     */
    private void loadData() {
        weekTotal = 0;
        weekDeepTotal = 0;
        weekAverage = 0;
        weekPercent = 0;

        monthTotal = 0;
        monthDeepTotal = 0;
        monthAverage = 0;
        monthPercent = 0;

        Calendar rightNow = Calendar.getInstance();
        int dayOfMonth = rightNow.get(Calendar.DAY_OF_MONTH);

        String mondayString = getResources().getString(R.string.Mon);
        String tuesdayString = getResources().getString(R.string.Tues);
        String wednesdayString = getResources().getString(R.string.Wed);
        String thursdayString = getResources().getString(R.string.Thur);
        String fridayString = getResources().getString(R.string.Fri);
        String saturdayString = getResources().getString(R.string.Sat);
        String sundayString = getResources().getString(R.string.Sun);

        // Week bars take these labels by position, so the week data's entry 0 gets the Mon string.
        String[] dayStrings = {mondayString, tuesdayString, wednesdayString, thursdayString,
                fridayString, saturdayString, sundayString};
        ArrayList<DayData> weekData = MyApp.dayDataStore.getWeekData();
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        String dateString = monthFormat.format(new Date());
        ArrayList<DayData> monthData = MyApp.dayDataStore.getMonthData(dateString);
        for (int index = 0; index < 7; index++) {
            float dsSleep = 0;
            float lsSleep = 0;
            float sleep = 0;
            // Positions past the stored list still add an empty bar, so the week always gets seven
            // bars.
            if (weekData != null && index < weekData.size()) {
                DayData info = weekData.get(index);
                weekTotal += info.getSleeps();
                dsSleep = info.getDsSleep();
                sleep = info.getSleeps();
                lsSleep = sleep - dsSleep;
                weekDeepTotal += dsSleep;
            }
            // Example: deep 90 with sleeps 450 gives light 360, and after dividing by 60 the label
            // is D1.5 and L6.0 on two lines. A day with no values gets an empty label.
            dsSleep = dsSleep / 60f;
            lsSleep = lsSleep / 60f;
            String dataString = "";
            if (dsSleep > 0) {
                dataString = String.format(Locale.US, "D%1.1f", dsSleep);
            }
            if (lsSleep > 0) {
                if (dataString != null && dataString.length() > 0) {
                    dataString += "\n";
                }
                dataString += String.format(Locale.US, "L%1.1f", lsSleep);
            }
            BarData data = new BarData(dsSleep, lsSleep, dataString, dayStrings[index]);
            weekItems.add(data);
        }
        // 计算以平均值

        int length = weekData.size();
        if (length > 0) {
            // Divides by the number of stored days rather than seven, rounding to the nearest
            // integer; for example, 1300 over 3 days gives 433.
            weekAverage = (int) Math.rint(weekTotal * 1f / length);
        }

        // Truncated integer percent: a deep total of 100 out of 400 gives 25.
        weekPercent = (int) (weekDeepTotal * 1f / weekTotal * 100f);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Moves the calendar to the first of the month. dayOfMonth was read earlier, so it still
        // holds today.
        rightNow.set(Calendar.DAY_OF_MONTH, 1);
        int days = 0;
        // At least seven bars are built. On the 3rd, days is 7 and the bars run to the 7th; on the
        // 20th, 20 bars cover the 1st through today.
        if (dayOfMonth < 7) {
            days = 7;
        } else {
            days = dayOfMonth;
        }
        for (int index = 0; index < days; index++) {
            String dateStr = format.format(rightNow.getTime());
            float dsSleep = 0;
            float lsSleep = 0;
            float sleep = 0;
            // Every month record is checked for each day. When several records share a date, the
            // totals add them all but the bar shows the last match.
            for (DayData info : monthData) {
                if (dateStr.equals(info.getDate())) {
                    monthTotal += info.getSleeps();
                    dsSleep = info.getDsSleep();
                    sleep = info.getSleeps();
                    lsSleep = sleep - dsSleep;
                    monthDeepTotal += dsSleep;
                }
            }
            rightNow.add(Calendar.DAY_OF_YEAR, 1);
            dsSleep = dsSleep / 60f;
            lsSleep = lsSleep / 60f;

            String dataString = "";
            if (dsSleep > 0) {
                dataString = String.format(Locale.US, "D%1.1f", dsSleep);
            }
            if (lsSleep > 0) {
                if (dataString != null && dataString.length() > 0) {
                    dataString += "\n";
                }
                dataString += String.format(Locale.US, "L%1.1f", lsSleep);
            }
            // The label is the ordinal for index + 1, so bar 0 stands for the 1st.
            BarData data = new BarData(dsSleep, lsSleep, dataString, AppUtils.getOrdinalDate(getActivity(),
                    index + 1));
            monthItems.add(data);
        }

        // 计算以平均值
        if (dayOfMonth > 0) {
            // Divides by today's day of the month, which counts days that have no record; for
            // example, 4500 by the 10th gives 450.
            monthAverage = (int) Math.rint(monthTotal * 1f / dayOfMonth);
        }

        monthPercent = (int) (monthDeepTotal * 1f / monthTotal * 100f);
    }

    /**
     * Moves forward one page. It is reached from the next arrow, which updateArrows hides on the
     * last page.
     */
    private void nextPage() {
        int length = pages.size();
        int index = pager.getCurrentItem();
        if (index < length) {
            pager.setCurrentItem(index + 1);
        }
    }

    private void previousPage() {
        int index = pager.getCurrentItem();
        if (index > 0) {
            pager.setCurrentItem(index - 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Both arrow images share this listener, and the view id decides the direction.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pre_image:
                previousPage();
                break;
            case R.id.next_image:
                nextPage();
                break;
        }
    }

    /**
     * Loading here runs before onCreateView, so initViews finds the figures ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_fragment, null);
        initViews();
        return rootView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Fires for swipes and for arrow clicks alike, which keeps the arrows in step.
     */
    @Override
    public void onPageSelected(int index) {
        updateArrows(index);
    }
}
