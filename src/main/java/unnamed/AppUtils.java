/*
 * Static helpers for a wristband companion app, working mostly through static state in MyApp. The
 * core path turns per-minute band records into a daily summary. startBandSync works out which
 * minutes are still to be fetched and may write whole empty days. saveDayRecords groups the
 * minutes into sleep and exercise segments, adds distance and calories from calcDistance, and
 * saves the result through MyApp.dayDataStore. Upgrades and asset repair size two binary files
 * into 11-byte packets, show a shared progress dialog and start the transfer through
 * MyApp.bluetoothController. The rest builds the avatar photo flow, dialogs and toasts, saves
 * preferences, starts background threads, shares to WeChat and checks a mailbox for new mail.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanvavik.one.activity.LoginActivity;
import com.lanvavik.one.activity.MainActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.MyGoalOneActivity;
import com.lanvavik.one.activity.MyGoalTwoActivity;
import com.lanvavik.one.activity.R;
import com.lanvavik.one.activity.SearchDeviceActivity;
import com.lanvavik.one.activity.UserInfoActivity;
import com.lanvavik.one.bean.ActivityLine;
import com.lanvavik.one.bean.MailInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static and works only on its arguments and on MyApp's static
 * fields.
 */
public class AppUtils {

  //按运动类型和步数计算, 1慢走 3跑步
  public static float calcDistance(int activityType, int steps, float height) {
    // steps is the step count for one minute. Each step length is a fraction of height
    // that grows with the step rate. For example, type 1 at 100 steps with height 1.7 gives 0.4 *
    // 1.7 * 100 = 68, in the same unit as height. Types other than 1 and 3 give 0.
    float distance = 0;
    if (activityType == 1) {
      // Band edges fall on the lower band: 90 steps still gets the shortest stride and 91 moves to
      // the next.
      if (steps <= 90) {
        distance = 0.3f * height;
      } else if (steps > 90 && steps <= 120) {
        distance = 0.4f * height;
      } else if (steps > 120 && steps <= 150) {
        distance = 0.55f * height;
      } else if (steps > 150) {
        distance = 0.78f * height;
      }
    }
    else if (activityType == 3) {
      // Running has only two bands, split at 150 steps per minute.
      if (steps <= 150) {
        distance = 0.55f * height;
      } else if (steps > 150) {
        distance = 0.78f * height;
      }
    }
    // The stride times the step count gives the minute's distance, so a zero stride from any other
    // type stays 0 whatever the step count.
    distance = distance * steps;
    return distance;
  }

  //计算从给定日期到现在尚未同步的分钟数
  public static int countUnuploadedMinutes(String date, String jsonData) {
    // calendar holds the current time. Its difference from the start day's midnight gives the
    // whole days here and the elapsed minutes at the end.
    Calendar calendar = Calendar.getInstance();
    // date must be three dash-separated integers, year-month-day. A shorter string or a non-number
    // throws here, and this method does not catch it.
    String[] parts = date.split("-");
    int year = Integer.parseInt(parts[0]);
    int month = Integer.parseInt(parts[1]);
    int day = Integer.parseInt(parts[2]);
    JSONArray dataArray = null;
    Calendar beginDate = Calendar.getInstance();
    // The month in the string is 1-based and Calendar's is 0-based. Seconds and milliseconds keep
    // the values from getInstance, so they nearly cancel in the difference below.
    beginDate.set(year, month - 1, day, 0, 0);
    // 得到两个日期的毫秒差
    long betweenDate = calendar.getTimeInMillis() - beginDate.getTimeInMillis();
    // 转换天数
    int days = (int) (betweenDate / (24 * 60 * 60 * 1000L));
    // Text that is not JSON is logged and treated as no data, so the method returns 0.
    try {
      dataArray = new JSONArray(jsonData);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (dataArray == null) {
      return 0;
    }
    // The entries are counted, not their minute values, so the array is read as one entry per
    // minute from midnight; a full day caps at 1440.
    int dataLength = dataArray.length();
    if (dataLength > 1440) {
      dataLength = 1440;
    }
    //多于14天时，将第一天补齐1440分钟
    if (days > 14) {
      fillEmptyMinutes(dataLength, 1440, dataArray);
      String dayString = padTwoDigits(year) + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
      // Moves beginDate forward one day at a time until only 14 days remain. For example, days =
      // 17 runs the loop three times and leaves days at 14.
      while (days > 14) {
        beginDate.add(Calendar.DAY_OF_MONTH, 1);// 日期+1
        year = beginDate.get(Calendar.YEAR);
        month = beginDate.get(Calendar.MONTH) + 1;
        day = beginDate.get(Calendar.DAY_OF_MONTH);
        dayString = padTwoDigits(year) + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
        days--;
      }
      // One more day forward; that day has no stored entries, so the count restarts from its
      // midnight with dataLength 0.
      beginDate.add(Calendar.DAY_OF_MONTH, 1);// 日期+1
      year = beginDate.get(Calendar.YEAR);
      month = beginDate.get(Calendar.MONTH) + 1;
      day = beginDate.get(Calendar.DAY_OF_MONTH);
      dataArray = new JSONArray();
      dataLength = 0;
      // 得到两个日期的毫秒差
      betweenDate = calendar.getTimeInMillis() - beginDate.getTimeInMillis();
    }
    // Elapsed minutes minus the minutes already held. For example, with the start day at 00:00,
    // the time now 10:00 and 300 entries held, this gives 600 - 300 = 300. More entries than
    // elapsed minutes give a negative result.
    return ((int) (betweenDate / (60 * 1000L))) - dataLength;
  }

  //拍照 返回bitmap 参数 请求码 结果码 data 上下文
  public static Bitmap handlePhotoResult(int requestCode, int resultCode, Intent data, Activity context) {
    // Request codes: 1 is a camera capture, 2 is an image picked by the user, 3 is the crop
    // started by cropImage. The method returns a bitmap only for code 3 and null in every other
    // case.
    Bitmap head = null;
    // A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled request falls straight through
    // to return null.
    if (resultCode != 0) {
      // Code 1 needs no returned Intent; the photo is read from the capture file under external
      // storage and handed to the crop.
      if (requestCode == 1) {
        Log2.log("PHOTOHRAPH");
        File temp = new File(Environment.getExternalStorageDirectory() + "/" + MyApp.captureFileName);
        //裁剪图片
        cropImage(Uri.fromFile(temp), context);
      }
      // Codes 2 and 3 need the returned Intent. Without one the method returns null; for code 1
      // the crop has already started by this point.
      if (data == null) {
        return head;
      }
      if (requestCode == 2) {
        Log2.log("PHOTOZOOM");
        cropImage(data.getData(), context);
      }
      // The crop result arrives as a bitmap in the "data" extra, because cropImage asks for
      // return-data.
      if (requestCode == 3) {
        Log2.log("PHOTORESOULT");
        Bundle extras = data.getExtras();
        if (extras != null) {
          Bitmap photo = extras.getParcelable("data");
          //把图片存到本地文件夹下，作为服务器上传的缓存，定义一个图片文件
          File file = new File(Environment.getExternalStorageDirectory(), "/temp.png");
          //记录临时图片存放路径
          MyApp.avatarPath = Environment.getExternalStorageDirectory() + "/temp.png";
          FileOutputStream fos = null;
          // Writes the photo as JPEG at quality 100 into temp.png. Any failure is only logged, and
          // the circular bitmap is still returned.
          try {
            fos = new FileOutputStream(file);
            //把图片转化为文件
            if (photo.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
              fos.flush();
              fos.close();
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Both checks only log whether the file now exists.
          if (file.exists()) {
            logMessage("\ufffd\ufffd\ufffd\ufffd1");
          }
          if (file.exists()) {
            logMessage("\ufffd\ufffd\ufffd\ufffd2");
          }
          //将图片转成圆形 ,返回圆形图片
          return toCircleBitmap(photo);
        }
      }
    }
    // Reached for code 1, for unknown codes, for a cancelled result and for code 3 without extras.
    return head;
  }

  /**
   * 转换图片成圆形
   * @param bitmap:传入Bitmap对象
   */
  public static Bitmap toCircleBitmap(Bitmap bitmap) {
    // Takes a square of side equal to the shorter edge and masks it to a circle on a transparent
    // ARGB_8888 bitmap. For example, 300x200 gives roundPx 100 and srcLeft 50, so columns 50..250
    // are drawn into a 200x200 output.
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    float srcBottom;
    float srcRight;
    float dstRight;
    float dstBottom;
    float roundPx;
    float srcLeft;
    // A tall or square image keeps its top square, from (0,0) to (width,width); it is cut only in
    // the vertical direction and not centred.
    if (width <= height) {
      roundPx = width / 2;
      srcBottom = width;
      srcRight = width;
      dstRight = width;
      dstBottom = width;
      height = width;
      srcLeft = 0;
    } else {
      roundPx = height / 2;
      //左右各裁掉多余的部分
      srcLeft = (width - height) / 2;
      srcRight = width - srcLeft;
      srcBottom = height;
      dstRight = height;
      dstBottom = height;
      width = height;
    }
    // Both branches make height equal width before this point, so the output is square and the
    // argument order gives the same size.
    Bitmap output = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
    //得到画布
    Canvas canvas = new Canvas(output);
    final Paint paint = new Paint();
    //原图中截取的正方形区域
    Rect src = new Rect((int) srcLeft, 0, (int) srcRight, (int) srcBottom);
    //图片显示的大小和位置, 左上角的坐标为0，0
    Rect dst = new Rect(0, 0, (int) dstRight, (int) dstBottom);
    //新建一个RectF对象
    RectF rectF = new RectF(dst);
    //画一个无锯齿的圆
    paint.setAntiAlias(true);
    // Clears to fully transparent, so pixels outside the circle stay clear after SRC_IN.
    canvas.drawARGB(0, 0, 0, 0);
    // Only the alpha of this mask colour matters. SRC_IN then keeps the bitmap's own colours
    // wherever the rounded rectangle was drawn.
    paint.setColor(0xFF424242);
    //参数分别表示 RectF类型，  x方向的弧度，y方向的弧度 (就是把矩形的四个角变成圆角)
    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    //设置当两个图形相交时的模式，SRC_IN为取SRC图形相交的部分，多余的将被去掉
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    //canvas将bitmap画在circle相交的部分，
    //也就是最后bitmap显示在Circle里 ，即得到所需要的圆形图片
    canvas.drawBitmap(bitmap, src, dst, paint);
    return output;
  }

  //不足两位时前面补0
  public static String padTwoDigits(int value) {
    // Adds at most one leading zero: 5 gives "05" and 2024 stays "2024".
    return value < 10 ? "0" + value : String.valueOf(value);
  }

  //补齐从 start 到 end 的空分钟记录
  public static String fillEmptyMinutes(int start, int end, JSONArray array) {
    // Appends one record for each minute from start to end - 1, with f and e set to 0. It changes
    // array in place and returns the array's JSON text. start >= end appends nothing; for example,
    // start 1438 and end 1440 add minutes 1438 and 1439.
    try {
      for (; start < end; start++) {
        JSONObject object = new JSONObject();
        object.put("m", start);
        object.put("f", 0);
        object.put("e", 0);
        array.put(object);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return array.toString();
  }

  //获取应用版本名
  public static String getVersionName(Context context) {
    // Gives the manifest versionName of this package, or an empty string when the package lookup
    // throws.
    String versionName = "";
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo;
    try {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      packageInfo = null;
    }
    return packageInfo != null ? packageInfo.versionName : versionName;
  }

  //日期加减天数
  public static String addDays(String date, int days) {
    // Parses year-month-day, lets Calendar carry the shift across months and years (a negative
    // days goes back), and formats the result with two-digit month and day. For example, the last
    // day of a month plus 1 gives the first day of the next month.
    Calendar calendar = Calendar.getInstance();
    String[] parts = date.split("-");
    calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
    calendar.add(Calendar.DAY_OF_MONTH, days);
    return padTwoDigits(calendar.get(Calendar.YEAR)) + "-" + padTwoDigits(calendar.get(Calendar.MONTH) + 1)
            + "-" + padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
  }

  //修复固件资源
  public static void loadResourcesFromAssets(AssetManager manager) {
    //如果手环未连接
    if (!MyApp.deviceBound) {
      // Without a bound band only a toast is shown, and no state changes.
      showToast(MyApp.currentActivity, R.string.device_notconn);
    } else {
      //取消之前进度条显示
      if (MyApp.globalProgressDialog != null) {
        MyApp.globalProgressDialog.dismiss();
        MyApp.globalProgressDialog = null;
      }
      //显示水平进度
      MyApp.globalProgressDialog = createHorizontalProgressDialog(MyApp.currentActivity, R.string.repair_loading);
      MyApp.globalProgressDialog.show();
      // syncEnabled goes true before the transfer; checkMonitorEmail sends nothing to the band
      // while it is set.
      MyApp.syncEnabled = true;
      InputStream res, image;
      int resSize, imageSize, resPackets;
      try {
        //获取文件流
        res = manager.open("res.bin");
        image = manager.open("image.bin");
        // available() serves as the file length. The streams are closed straight away because only
        // the sizes are needed here.
        resSize = res.available();
        Log2.log("RES -- " + resSize);
        imageSize = image.available();
        Log2.log("IMAGE -- " + imageSize);
        res.close();
        image.close();
        //每包11字节，不足一包按一包计
        resPackets = resSize / 11 + ((resSize % 11 == 0) ? 0 : 1);
        // For example, res.bin of 100 bytes gives 9 + 1 = 10 packets and image.bin of 22 bytes
        // gives 2, so the bar maximum is 12.
        MyApp.globalProgressDialog.setMax((imageSize % 11 == 0 ? 0 : 1) + imageSize / 11 + resPackets);
        MyApp.globalProgressDialog.setMax((imageSize % 11 != 0 ? 1 : 0) + imageSize / 11 + resPackets);
        MyApp.bluetoothController.setHandler(MyApp.mainHandler);
        MyApp.bluetoothController.setUpgradeType(1);
        // Upgrade type 1 is used here. The command carries 0 where loadUpgradeFiles sends the
        // stored resVersion, and it ends with the resource packet count.
        MyApp.bluetoothController.sendData(new int[] { 1, 2, 0, resPackets });
      } catch (Exception e) {
        // Errors are only logged here; the dialog and syncEnabled stay as they were set above.
        e.printStackTrace();
      }
    }
  }

  //裁剪图片
  // 参数 图片的路径 上下文
  public static void cropImage(Uri uri, Activity context) {
    // 裁剪图片意图
    Intent intent = new Intent("com.android.camera.action.CROP");
    // Asks for a 1:1 crop scaled to 200x200 and returned inline as a bitmap. The result comes back
    // with request code 3, which handlePhotoResult reads from the "data" extra.
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    //宽高比例
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    // 裁剪图片的尺寸
    intent.putExtra("outputX", 200);
    intent.putExtra("outputY", 200);
    // 返回数据
    intent.putExtra("return-data", true);
    //启动意图  请求码为 3
    context.startActivityForResult(intent, 3);
  }

  //开始定时发送
  public static void startTimedSend(final Handler handler, Timer timer, final BleServiceProxy controller, final int[] command) {
    //如果未连接设备发送13
    if (!MyApp.deviceBound) {
      // With no band bound, message 13 is posted at once and no task is scheduled.
      handler.sendMessage(handler.obtainMessage(13));
    } else {
      // The task runs at once and then every 2000 ms on the caller's timer until the task or the
      // timer is cancelled.
      TimerTask task = new SingleRetryTimerTask(handler, controller, command);
      timer.schedule(task, 0, 2000);
    }
  }

  //开始定时发送
  public static void startTimedSendRange(final Handler handler, Timer timer, final BleServiceProxy controller, final int[] command, int offset, int total) {
    //如果未连接设备发送13
    if (!MyApp.deviceBound) {
      handler.sendMessage(handler.obtainMessage(13));
    } else {
      // Same flow as startTimedSend, except the task is also given total.
      TimerTask task = new RetryTimerTask(handler, controller, command, total);
      timer.schedule(task, 0, 2000);
    }
  }

  //同步数据
  public static void startUnbind(final ResultHandler handler) {
    //判断数据 是否有效
    if ((!TextUtils.isEmpty(MyApp.myInfo.accountNumber)) && (!TextUtils.isEmpty(MyApp.myInfo.productNumber)) && (!TextUtils.isEmpty(MyApp.myInfo.macAddress))) {
      // Starts only when account number, product number and MAC address are all non-empty;
      // otherwise nothing runs and handler gets no reply.
      Thread thread = new BraceletProductListUnbindThread(handler);
      thread.start();
    }
  }

  //开始命令
  public static void startUpgradeAsk(final ResultHandler handler, int upgradeType) {
    // Each call starts a new thread. Replies reach handler from that thread, not from this method.
    Thread thread = new AppUpgradeAskThread(upgradeType, handler);
    thread.start();
  }

  /**
   * directory is passed to the download thread as the place for the package; loadUpgradeFiles
   * later reads res.bin and image.bin from a directory.
   */
  public static void startUpgradeDownload(final ResultHandler handler, int upgradeType, File directory) {
    Thread thread = new AppUpgradePackageDownThread(upgradeType, directory, handler);
    thread.start();
  }

  /**
   * searchDateTime is passed through unchanged to the search thread.
   */
  public static void startDataSearch(final ResultHandler handler, String searchDateTime) {
    Thread thread = new BraceletDataSearchThread(searchDateTime, handler);
    thread.start();
  }

  /**
   * Passes the date and the data text to a new report thread and returns at once.
   */
  public static void startDataReport(final ResultHandler handler, String dateTime, String data) {
    Thread thread = new BraceletReportedDataThread(dateTime, data, handler);
    thread.start();
  }

  //加载升级文件
  public static void loadUpgradeFiles(File directory) {
    //如果手环没连接 提示用户
    if (!MyApp.deviceBound) {
      // Without a bound band only a toast is shown.
      showToast(MyApp.currentActivity, R.string.device_notconn);
    } else {
      //隐藏进度条
      if (MyApp.globalProgressDialog != null) {
        MyApp.globalProgressDialog.dismiss();
        MyApp.globalProgressDialog = null;
      }
      //显示水平进度条
      MyApp.globalProgressDialog = createHorizontalProgressDialog(MyApp.currentActivity, R.string.upgrade_loading);
      MyApp.globalProgressDialog.show();
      MyApp.syncEnabled = true;
      InputStream resStream;
      InputStream imageStream;
      int resSize, imageSize;
      try {
        // A missing res.bin or image.bin throws FileNotFoundException, which the catch below turns
        // into a toast and a reset.
        resStream = new FileInputStream(new File(directory, "res.bin"));
        imageStream = new FileInputStream(new File(directory, "image.bin"));
        resSize = resStream.available();
        Log2.log("RES -- " + resSize);
        imageSize = imageStream.available();
        Log2.log("IMAGE -- " + imageSize);
        resStream.close();
        imageStream.close();
        // Both files must be non-empty. Otherwise the dialog is dismissed, the sync flag cleared
        // and an error shown, as when a file is missing or unreadable.
        if ((resSize != 0) && (imageSize != 0)) {
          //上次资源更新版本
          int resVersion = MyApp.prefs.getInt("resVersion", 0);
          //每包11字节，不足一包按一包计
          int resPackets = resSize / 11 + ((resSize % 11 == 0) ? 0 : 1);
          MyApp.globalProgressDialog.setMax((imageSize % 11 == 0 ? 0 : 1) + imageSize / 11 + resPackets);
          MyApp.globalProgressDialog.setMax((imageSize % 11 != 0 ? 1 : 0) + imageSize / 11 + resPackets);
          MyApp.bluetoothController.setHandler(MyApp.mainHandler);
          // Upgrade type 2 is used here, where the asset repair sets 1.
          MyApp.bluetoothController.setUpgradeType(2);
          MyApp.bluetoothController.sendData(new int[] { 1, 2, resVersion, resPackets });
        } else {
          showToast(MyApp.currentActivity, R.string.update_file_error);
          if (MyApp.globalProgressDialog != null) {
            MyApp.globalProgressDialog.dismiss();
            MyApp.globalProgressDialog = null;
          }
          MyApp.syncEnabled = false;
        }
      } catch (Exception e) {
        // Any failure, a missing file included, dismisses the dialog and clears syncEnabled, so a
        // later attempt can start from a clean state.
        showToast(MyApp.currentActivity, R.string.file_loading_error);
        if (MyApp.globalProgressDialog != null) {
          MyApp.globalProgressDialog.dismiss();
          MyApp.globalProgressDialog = null;
        }
        MyApp.syncEnabled = false;
        e.printStackTrace();
      }
    }
  }

  //日志
  public static void logMessage(String message) {
    Log2.log(message);
  }

  //用json填充对象的公共字段
  public static void fillFromJson(String result, Object object) {
    // Copies values from the JSON text into the object's public fields by field name. getFields
    // also includes inherited public fields.
    JSONObject jsonobject = null;
    //json解析字符串
    try {
      jsonobject = new JSONObject(result);
      Field[] fields = object.getClass().getFields();
      for (Field f : fields) {
        Class<?> type = f.getType();
        String name = f.getName();
        Object value = null;
        //根据字段类型   设置字段值
        if (type.equals(String.class)) {
          // getString throws on a missing key. The catch below then ends the whole loop, so fields
          // set before that point keep their new values and later fields keep their old ones.
          value = jsonobject.getString(name);
        } else if (type.equals(int.class)) {
          value = jsonobject.getInt(name);
        } else if (type.equals(long.class)) {
          value = jsonobject.getLong(name);
        } else if (type.equals(double.class)) {
          value = jsonobject.getDouble(name);
        } else {
          // A field of any other type is logged and skipped, and the loop goes on.
          logMessage("\u951f\u65a4\u62f7\u652f\u951f\u8857\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7 ModelHelper:" + type.getName());
          continue;
        }
        // A static public field is set on the class itself, because Field.set ignores the object
        // for statics.
        f.set(object, value);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //统计睡眠和运动区间并存入数据库
  public static void saveDayRecords(JSONArray records, String day, boolean notify) {
    // Reads each minute from keys f, m and e. It builds sleep segments from type-2 minutes and
    // walk and run segments from types 1 and 3, adds up the day's totals, saves them for day and
    // posts messages 38 and, with notify, 11 or 12. MyApp.myInfo.bodyWeight and height must parse
    // as floats, or this method throws.
    int totalSleep = 0;//总睡眠时间
    int totalLightSleepCount = 0;
    int lightCount = 0;
    boolean hasMovement = false;
    ArrayList<MinuteRecord> activities = new ArrayList<>();
    ArrayList<MinuteRecord> sleeps = new ArrayList<>();
    ArrayList<ActivitySegment> sleepSegments = new ArrayList<>();
    // Sleep and exercise segments share this map, keyed by start minute; segmentStarts keeps the
    // keys so they can be written in time order later.
    HashMap<Integer, ActivitySegment> segmentsByStart = new HashMap<>();
    ArrayList<Integer> segmentStarts = new ArrayList<>();
    // Body weight is scaled by 1.25 and multiplied with calcDistance distances to give calories.
    // Height in feet is converted with 0.3048 first.
    float weight = Float.parseFloat(MyApp.myInfo.bodyWeight) * 1.25f;
    //身高
    float height = Float.parseFloat(MyApp.myInfo.height);
    //heightType 为 2 时按英尺换算
    if (MyApp.myInfo.heightType == 2) {
      // Converts feet to metres; for example, 5.6 becomes about 1.71.
      height *= 0.3048f;
    }
    //如果没有数据
    if (records == null || records.length() == 0) {
      // With no records, message 38 with the day is still posted and nothing is saved. With
      // notify, message 12 also goes to both handlers.
      if (MyApp.mainHandler != null) {
        Message message = new Message();
        message.what = 38;
        message.obj = day;
        MyApp.mainHandler.sendMessage(message);
      }
      if (notify) {
        if (MyApp.mainHandler != null) {
          MyApp.mainHandler.sendEmptyMessage(12);
        }
        if (MyApp.serviceHandler != null) {
          MyApp.serviceHandler.sendEmptyMessage(12);
        }
        return;
      }
      return;
    }
    //获取数据总长度
    int recordCount = records.length();
    //取出每分钟的数据
    for (int i = 0; i < recordCount; i++) {
      MinuteRecord record;
      try {
        // A record without an integer f, m or e stops the whole day: nothing is saved, and with
        // notify message 12 is posted.
        record = new MinuteRecord(records.getJSONObject(i).getInt("f"), records.getJSONObject(i).getInt("m"), records.getJSONObject(i).getInt("e"));
      } catch (JSONException e) {
        e.printStackTrace();
        if (notify) {
          if (MyApp.mainHandler != null) {
            MyApp.mainHandler.sendEmptyMessage(12);
          }
          if (MyApp.serviceHandler != null) {
            MyApp.serviceHandler.sendEmptyMessage(12);
          }
        }
        return;
      }
      //分钟小于1440 并且数值不超过600
      if (record.minute < 1440 && record.count <= 10 * 60) {
        // Minutes at 1440 or later and counts above 600 are dropped. Type 1 and 3 minutes with a
        // zero count are dropped too.
        if (record.type == 2) {
          sleeps.add(record);
        } else if ((record.type == 1 || record.type == 3) && record.count > 0) {
          activities.add(record);
        }
      }
    }
    // startIndex and endIndex point into sleeps, which follows record order. A minute no more than
    // 5 after the current run's last minute extends the run, so gaps of up to 5 minutes are
    // bridged.
    int endIndex = 0;
    int startIndex = 0;
    for (int i = 0; i < sleeps.size(); i++) {
      MinuteRecord info = sleeps.get(i);
      //与上一条间隔不超过5分钟视为同一段
      if (info.minute - sleeps.get(endIndex).minute >= 0 && info.minute - sleeps.get(endIndex).minute <= 5) {
        endIndex = i;
      } else {
        // A run is kept only if some minute in it had a count above 6 and it spans at least 16
        // sleep records. Duration counts the bridged gaps too; for example, sleep minutes 100..130
        // with one count of 8 give 31.
        if (hasMovement && endIndex - startIndex >= 15) {
          int startMinute = sleeps.get(startIndex).minute;
          int endMinute = sleeps.get(endIndex).minute;
          int duration = endMinute - startMinute + 1;
          ActivitySegment sleepSegment = new ActivitySegment(startMinute, endMinute, 2, 0, duration, 0, 0.0f, 0, 0, 0.0f);
          sleepSegments.add(sleepSegment);
          segmentStarts.add(startMinute);
          segmentsByStart.put(startMinute, sleepSegment);
          totalLightSleepCount += lightCount;
          totalSleep += duration;
        }
        // The current record starts the new run. Its own count is tallied just below, after the
        // reset.
        startIndex = i;
        hasMovement = false;
        endIndex = i;
        lightCount = 0;
      }
      if (info.count == 0) {
        // Counts zero-count sleep minutes in the current run. They are added to
        // totalLightSleepCount only when the run is kept.
        lightCount++;
      }
      //大于6当做有动作
      if (info.count > 6) {
        hasMovement = true;
      }
    }
    //最后一段
    if (hasMovement && endIndex - startIndex >= 15) {
      int startMinute = sleeps.get(startIndex).minute;
      int endMinute = sleeps.get(endIndex).minute;
      int duration = endMinute - startMinute + 1;
      totalSleep += duration;
      ActivitySegment sleepSegment = new ActivitySegment(startMinute, endMinute, 2, 0, duration, 0, 0.0f, 0, 0, 0.0f);
      sleepSegments.add(sleepSegment);
      segmentStarts.add(startMinute);
      segmentsByStart.put(startMinute, sleepSegment);
      totalLightSleepCount += lightCount;
    }
    int activitiesCount = activities.size();
    ArrayList<MinuteRecord> duringSleep = new ArrayList<>();
    float totalCal = 0;
    float totalKm = 0;
    int totalSteps = 0;
    // The totals take in every walk and run minute before minutes inside sleep are removed, so
    // those minutes still count in totalSteps, totalKm and totalCal.
    for (int i = 0; i < activitiesCount; i++) {
      MinuteRecord item = activities.get(i);
      int steps = item.count;
      int minute = item.minute;
      float distance = calcDistance(item.type, steps, height);
      totalSteps += steps;
      totalKm += distance;
      totalCal += distance * weight;
      //落在睡眠区间内的运动记录
      for (ActivitySegment segment : sleepSegments) {
        int segmentStart = segment.startMin;
        int segmentEnd = segment.endMin;
        // The scan stops at the first segment that starts after this minute. That holds as long as
        // sleepSegments is in ascending order, which it is when the records are.
        if (segmentStart > minute) {
          break;
        }
        if (segmentStart <= minute && segmentEnd >= minute) {
          duringSleep.add(item);
          break;
        }
      }
    }
    // Removal runs after the scan, so the loop above never walks a list that is shrinking.
    for (MinuteRecord item : duringSleep) {
      activities.remove(item);
    }
    int activitiesLength = activities.size();
    int firstIndex = -1;
    int lastIndex = -1;
    // firstIndex and lastIndex are indexes into activities, not minutes. -1 means no segment is open.
    for (int i = 0; i < activitiesLength; i++) {
      MinuteRecord info = activities.get(i);
      int steps = info.count;
      int time = info.minute;
      //间隔5分钟以上则结束当前运动段
      if (firstIndex >= 0 && time - activities.get(lastIndex).minute >= 5) {
        int begin = activities.get(firstIndex).minute;
        int end = activities.get(lastIndex).minute;
        int exNum = 0;
        int exCal = 0;
        float exKm = 0f;
        int exRunNum = 0;
        int runCount = 0;
        int exRunCal = 0;
        float exRunKm = 0f;
        int exerciseType = 2; //运动类型
        int walkCount = 0;
        // Only minutes with at least 40 steps add to the sums, and calories are cut to int at each
        // step. For example, a walking minute of 100 steps at height 1.7 and weight 60 × 1.25 = 75
        // adds 68 to exKm and 5100 to exCal. Any running minute makes exerciseType 4 instead of 2.
        for (; firstIndex <= lastIndex; firstIndex++) {
          MinuteRecord record = activities.get(firstIndex);
          if (record.count >= 4 * 10) {
            float distance = calcDistance(record.type, record.count, height);
            if (record.type == 1) {//行走
              exKm += distance;
              exCal = (int) (exCal + distance * weight);
              exNum += record.count;
              walkCount++;
            } else if (record.type == 3) {//跑步
              exerciseType = 4;
              exRunKm += distance;
              exRunCal = (int) (exRunCal + distance * weight);
              exRunNum += record.count;
              runCount++;
            }
          }
        }
        // Exercise segments use type 1. Both indexes reset to -1, so the current minute may open a
        // new segment just below.
        ActivitySegment activitySegment = new ActivitySegment(begin, end, 1, exerciseType, exNum, exCal, exKm, exRunNum, exRunCal, exRunKm);
        segmentStarts.add(begin);
        segmentsByStart.put(begin, activitySegment);
        lastIndex = -1;
        firstIndex = -1;
      }
      // Only minutes of 40 or more steps open or extend a segment, so the gap above is measured
      // from the last such minute.
      if (steps >= 4 * 10) {
        if (firstIndex < 0) {
          firstIndex = i;
        }
        lastIndex = i;
      }
    }
    //最后一段运动
    if (firstIndex >= 0) {
      int begin = activities.get(firstIndex).minute;
      int end = activities.get(lastIndex).minute;
      int exNum = 0;
      int walkCount = 0;
      int exCal = 0;
      float exKm = 0f;
      int exRunNum = 0;
      int runCount = 0;
      int exRunCal = 0;
      float exRunKm = 0f;
      int exerciseType = 2;
      for (; firstIndex <= lastIndex; firstIndex++) {
        MinuteRecord record = activities.get(firstIndex);
        if (record.count >= 4 * 10) {
          float distance = calcDistance(record.type, record.count, height);
          if (record.type == 1) {//行走
            exKm += distance;
            exCal = (int) (exCal + distance * weight);
            exNum += record.count;
            walkCount++;
          } else if (record.type == 3) {//跑步
            exerciseType = 4;
            exRunKm += distance;
            exRunCal = (int) (exRunCal + distance * weight);
            exRunNum += record.count;
            runCount++;
          }
        }
      }
      ActivitySegment activitySegment = new ActivitySegment(begin, end, 1, exerciseType, exNum, exCal, exKm, exRunNum, exRunCal, exRunKm);
      segmentStarts.add(begin);
      segmentsByStart.put(begin, activitySegment);
    }
    // totalCal is divided by 1000, and both totals are rounded half to even by Math.rint; for
    // example, 5100 gives 5.1, which rounds to 5.
    int roundedCal = (int) Math.rint(totalCal / 1000f);
    int roundedKm = (int) Math.rint(totalKm);
    // Sorting the start minutes puts sleep and exercise segments together in time order.
    Collections.sort(segmentStarts);
    JSONArray resultArray = new JSONArray();
    double sleepStartHour = -1;
    try {
      for (int time : segmentStarts) {
        ActivitySegment info = segmentsByStart.get(time);
        JSONObject obj = new JSONObject();
        obj.put("startMin", info.startMin);
        // endMin is clamped to 1439 on the stored segment itself, before it is written.
        if (info.endMin >= 1440)
          info.endMin = 1439;
        obj.put("endMin", info.endMin);
        obj.put("type", info.type);
        obj.put("exType", info.exType);
        obj.put("exNum", info.exNum);
        obj.put("exCal", info.exCal);
        obj.put("exKm", info.exKm);
        obj.put("exRunNum", info.exRunNum);
        obj.put("exRunCal", info.exRunCal);
        obj.put("exRunKm", info.exRunKm);
        if (info.type == 2) { //2 是睡眠, 记录开始的小时数
          // time / 60 is integer division, so hour is whole and the fraction comes from the
          // remainder; for example, minute 1350 gives 22 + 30/60 = 22.5. With several sleep
          // segments the latest one wins, and with none the value stays -1.
          double hour = time / 60;
          sleepStartHour = time % 60 / 60.0 + hour;
        }
        resultArray.put(obj);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      if (notify) {
        if (MyApp.mainHandler != null) {
          MyApp.mainHandler.sendEmptyMessage(12);
        }
        if (MyApp.serviceHandler != null) {
          MyApp.serviceHandler.sendEmptyMessage(12);
        }
        return;
      }
      return;
    }
    //将数据添加到数据库
    MyApp.dayDataStore.saveDayData(day, records.toString(), roundedKm, totalSleep, roundedCal, totalSteps, resultArray.toString(), totalLightSleepCount, sleepStartHour);
    // Message 38 with the day is posted both here and on empty input. With notify, 11 marks
    // success, where the failure paths post 12.
    if (MyApp.mainHandler != null) {
      Message message = new Message();
      message.what = 38;
      message.obj = day;
      MyApp.mainHandler.sendMessage(message);
    }
    //notify 为true时通知同步完成
    if (notify) {
      if (MyApp.mainHandler != null) {
        MyApp.mainHandler.sendEmptyMessage(11);
      }
      if (MyApp.serviceHandler != null) {
        MyApp.serviceHandler.sendEmptyMessage(11);
      }
      return;
    }
  }

  //如果开始日期为今天
  public static boolean isStartDateToday() {
    // Compares the sync start fields with endCalendar's date, so endCalendar must already be set,
    // as startBandSync does first.
    int year = MyApp.endCalendar.get(Calendar.YEAR);
    int month = MyApp.endCalendar.get(Calendar.MONTH) + 1;
    int day = MyApp.endCalendar.get(Calendar.DAY_OF_MONTH);
    // syncEndMinute is set to minutes since midnight, so 14:05 gives 845.
    MyApp.syncEndMinute = MyApp.endCalendar.get(Calendar.HOUR_OF_DAY) * 60
            + MyApp.endCalendar.get(Calendar.MINUTE);
    Log2.log("start date = " + MyApp.syncYear + "-" + MyApp.syncMonth + "-"
            + MyApp.syncDay);
    Log2.log("end date = " + year + "-" + month + "-" + day);
    Log2.log("endMin" + MyApp.syncEndMinute);
    return year == MyApp.syncYear
                    && month == MyApp.syncMonth
                    && day == MyApp.syncDay;
  }

  //检查蓝牙连接状态
  public static boolean checkBleReady(Activity activity) {
    // The checks run in order, no controller and then no adapter, each with its own toast; only
    // after both pass is Bluetooth switched on.
    if (MyApp.bluetoothController == null) {
      //提示不支持蓝牙
      showToast(activity, R.string.no_ble);
      return false;
    }
    if (MyApp.bluetoothAdapter == null) {
      //设备不支持
      showToast(activity, R.string.no_ble_device);
      return false;
    }
    //启动蓝牙
    return enableBluetooth(activity);
  }

  //4个字节时每个字节都不能大于200
  public static boolean isValidVersion(byte[] version) {
    // Null or any length other than 4 returns true; only a 4-byte array is checked. & 0xFF reads
    // each byte as 0..255, so a byte of -1 counts as 255 and fails.
    if (version != null && version.length == 4) {
      for (int i = 0; i < 4; i++) {
        if ((version[i] & 0xFF) > 200) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Encodes the bitmap as PNG and, when recycle is true, recycles it once the bytes are written. A
   * caller that still draws the bitmap must pass false.
   */
  public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
    if (recycle) {
      bitmap.recycle();
    }
    byte[] bytes = bos.toByteArray();
    try {
      bos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bytes;
  }

  /**
   * Prepares a band sync from day to now. It sets endCalendar, the sync start fields, dataArray
   * and syncMinute in MyApp, then either posts 31 when nothing is left or sets syncEnabled and
   * sends command 13. It returns the minutes still to fetch. day must be three dash-separated
   * integers, year-month-day.
   */
  public static int startBandSync(String day, String data) {
    //记录结束日期
    MyApp.endCalendar = Calendar.getInstance();
    String[] parts = day.split("-");
    MyApp.syncYear = Integer.parseInt(parts[0]);
    MyApp.syncMonth = Integer.parseInt(parts[1]);
    MyApp.syncDay = Integer.parseInt(parts[2]);
    //开始日期
    int maxDays = 3;
    MyApp.startCalendar = Calendar.getInstance();
    MyApp.startCalendar.set(MyApp.syncYear, MyApp.syncMonth - 1, MyApp.syncDay, 0, 0);
    // 得到两个日期的毫秒差
    long betweenDate = MyApp.endCalendar.getTimeInMillis() - MyApp.startCalendar.getTimeInMillis();
    // 转换天数
    int days = (int) (betweenDate / (24 * 60 * 60 * 1000L));
    try {
      // On a parse failure dataArray and syncMinute keep their earlier values.
      MyApp.dataArray = new JSONArray(data);
      MyApp.syncMinute = MyApp.dataArray.length();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    //如果超过1440分钟，转为1440
    if (MyApp.syncMinute > 1440) {
      MyApp.syncMinute = 1440;
    }
    // More than 3 whole days behind: for example, with days = 5 the start day is padded and saved,
    // empty rows are written for the next two days, and the start moves one more day. That leaves
    // two full days plus today so far to fetch.
    if (days > maxDays) {
      String dayString;
      // Pads with zero records from syncMinute up to 1440, so the start day is complete before it
      // is saved.
      fillEmptyMinutes(MyApp.syncMinute, 1440, MyApp.dataArray);
      dayString = "" + padTwoDigits(MyApp.syncYear) + "-" + padTwoDigits(MyApp.syncMonth) + "-"
              + padTwoDigits(MyApp.syncDay);
      //保存补齐后的第一天
      saveDayRecords(MyApp.dataArray, dayString, false);
      //超过 maxDays 天的部分存为空数据
      while (days > maxDays) {
        MyApp.startCalendar.add(Calendar.DAY_OF_MONTH, 1);// 日期+1
        MyApp.syncYear = MyApp.startCalendar.get(Calendar.YEAR);
        MyApp.syncMonth = MyApp.startCalendar.get(Calendar.MONTH) + 1;
        MyApp.syncDay = MyApp.startCalendar.get(Calendar.DAY_OF_MONTH);
        dayString = "" + padTwoDigits(MyApp.syncYear) + "-" + padTwoDigits(MyApp.syncMonth) + "-"
                + padTwoDigits(MyApp.syncDay);
        // Each skipped day is saved with empty arrays, zero totals and a sleep start of -1.
        MyApp.dayDataStore.saveDayData(dayString, "[]", 0, 0, 0, 0, "[]", 0,
                -1.0);
        days--;
      }
      MyApp.startCalendar.add(Calendar.DAY_OF_MONTH, 1);// 日期+1
      MyApp.syncYear = MyApp.startCalendar.get(Calendar.YEAR);
      MyApp.syncMonth = MyApp.startCalendar.get(Calendar.MONTH) + 1;
      MyApp.syncDay = MyApp.startCalendar.get(Calendar.DAY_OF_MONTH);
      // The new start day has no data held, so the minute count restarts from its midnight.
      MyApp.dataArray = new JSONArray();
      MyApp.syncMinute = 0;
      // 得到两个日期的毫秒差
      betweenDate = MyApp.endCalendar.getTimeInMillis() - MyApp.startCalendar.getTimeInMillis();
    }
    // 转换分钟
    int minutesToFetch = (int) (betweenDate / (60 * 1000L)) - MyApp.syncMinute;
    // Under 1 minute, 31 goes to both handlers and nothing is sent to the band; the return value
    // is then 0 or negative.
    if (minutesToFetch < 1) {
      if (MyApp.mainHandler != null) {
        MyApp.mainHandler.sendEmptyMessage(31);
      }
      if (MyApp.serviceHandler != null) {
        MyApp.serviceHandler.sendEmptyMessage(31);
      }
    } else {
      MyApp.syncEnabled = true;
      // This must run after syncYear, syncMonth and syncDay have been advanced, since it compares them
      // with endCalendar.
      MyApp.startDateIsToday = isStartDateToday();
      Log2.log("startMin" + MyApp.syncMinute);
      MyApp.bluetoothController.sendData(new int[]{13});
    }
    return minutesToFetch;
  }

  /**
   * Dialogs from these builders cannot be closed by back or an outside touch, so the code must
   * dismiss them itself, as loadUpgradeFiles does.
   */
  public static ProgressDialog createHorizontalProgressDialog(Context context, int resId) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    //设置ProgressDialog样式为水平进度条
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setMessage(context.getResources().getString(resId));
    return progressDialog;
  }

  /**
   * Same as createSpinnerDialog, but takes the message text instead of a string resource.
   */
  public static ProgressDialog createSpinnerDialogWithMessage(Context context, String message) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    //设置ProgressDialog样式为圆形
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setMessage(message);
    return progressDialog;
  }

  /**
   * Drops every reply still queued for the handler, so a late one is not acted on.
   */
  public static void clearMessages(Handler handler) {
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Starts the thread and returns at once; no result comes back to the caller.
   */
  public static void startDateSync() {
    new DateSyncThread().start();
  }

  /**
   * Writes ten vibration counts from MyApp.customSetting under fixed keys. commit writes
   * synchronously on the calling thread.
   */
  public static void saveVibrationSettings(SharedPreferences prefs) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("phoneShakeTimes", MyApp.customSetting.vibrationNumber_phone);
    editor.putInt("messageShakeTimes", MyApp.customSetting.vibrationNumber_EMS);
    editor.putInt("mailShakeTimes", MyApp.customSetting.vibrationNumber_mail);
    editor.putInt("calShakeTimes", MyApp.customSetting.vibrationNumber_schedule);
    editor.putInt("pairShakeTimes", MyApp.customSetting.vibrationNumber_lowPowe);
    editor.putInt("disconnectShakeTimes", MyApp.customSetting.vibrationNumber_breakOff);
    editor.putInt("webchatShakeTimes", MyApp.customSetting.vibrationNumber_weiXin);
    editor.putInt("qqShakeTimes", MyApp.customSetting.vibrationNumber_qq);
    editor.putInt("alarmShakeTimes", MyApp.customSetting.vibrationNumber_clock);
    editor.putInt("normalShowTimes", MyApp.customSetting.vibrationNumber_Normal);
    editor.commit();
  }

  public static void startSyncRequest(ResultHandler handler) {
    new RequestSynchronousThread(handler).start();
  }

  //打开蓝牙
  public static boolean enableBluetooth(Activity context) {
    // MyApp.bluetoothAdapter must not be null here; checkBleReady checks that before calling this.
    return MyApp.bluetoothAdapter.enable();
  }

  //check邮箱
  public static boolean isValidEmail(String email) {
    //检查邮件
    try {
      if (email == null || email.length() == 0) {
        return false;

      }
      // Needs a local part, an "@", a domain with at least one dot, and an ending of 2 to 4
      // letters after the last dot. Any exception gives false.
      return email.matches("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$");
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * The dialog is sized to 40% of the display height and 90% of its width and centred; the caller
   * must show it.
   */
  public static Dialog createRequestDialog(Activity activity) {
    Dialog dialog = new Dialog(activity, R.style.MyDialog);
    //填充对话框的布局
    dialog.setContentView(R.layout.req_dialog);
    Window wd = dialog.getWindow();
    Display d = activity.getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams lp = wd.getAttributes();
    lp.height = (int) (d.getHeight() * 0.4);
    lp.width = (int) (d.getWidth() * 0.9);
    wd.setGravity(Gravity.CENTER);
    wd.setAttributes(lp);
    return dialog;
  }

  /**
   * Takes the message as a string resource id, which is resolved through the context's resources.
   */
  public static ProgressDialog createSpinnerDialog(Context context, int resId) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    //设置ProgressDialog样式为圆形
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setMessage(context.getResources().getString(resId));
    return progressDialog;
  }

  //获取本周从周一到今天的日期
  public static ArrayList<String> getCurrentWeekDates() {
    ArrayList<String> dates = new ArrayList<String>();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();
    // Turns DAY_OF_WEEK (Sunday 1 to Saturday 7) into days since Monday: Monday gives 0 and Sunday
    // gives (1 - 1 + 6) % 7 = 6.
    int today = (calendar.get(Calendar.DAY_OF_WEEK) - 1 + 6) % 7;
    calendar.add(Calendar.DAY_OF_YEAR, -(today));
    // Today is included, so Monday yields one date and Sunday yields seven.
    for (int i = 0; i <= today; ++i) {
      dates.add(dateFormat.format(calendar.getTime()));
      calendar.add(Calendar.DAY_OF_YEAR, 1);
    }
    return dates;
  }

  //解析活动区间
  public static ArrayList<ActivityLine> parseActivityLines(String data) {
    ArrayList<ActivityLine> lines = new ArrayList<ActivityLine>();
    // Parses the segment JSON that saveDayRecords writes. Null or empty text gives an empty list,
    // and a JSON error keeps the lines parsed before it.
    if (data == null) {
      return lines;
    }
    int length = data.length();
    if (length <= 0) {
      return lines;
    }
    try {
      JSONArray dataLine = new JSONArray(data);
      for (int i = 0; i < dataLine.length(); i++) {
        JSONObject obj = dataLine.getJSONObject(i);
        int startMin = obj.getInt("startMin");
        int endMin = obj.getInt("endMin");
        int type = obj.getInt("type");
        int exType = obj.getInt("exType");
        int exNum = obj.getInt("exNum");
        int exCal = 0, exRunNum = 0, exRunCalories = 0;
        try {
          // A missing exCal is logged and stays 0, and for type 1 it is rebuilt below.
          exCal = obj.getInt("exCal");
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Run fields are read only for exType 4. A missing one there stops the rest of the parse.
        if (exType == 4) {
          exRunNum = obj.getInt("exRunNum");
          exRunCalories = obj.getInt("exRunCal");
        }
        // Missing calories are rebuilt from the average steps per minute. For example, minutes
        // 10..19 with 1000 steps give minutes = 10 and stepsPerMinute = 100.
        if (type == 1 && exCal == 0) {
          int minutes = endMin - startMin + 1;
          int stepsPerMinute = exNum / minutes;
          float weight = Float.parseFloat(MyApp.myInfo.bodyWeight) * 1.25f;
          // Continuing the example, 100 steps per minute at height 1.7 gives 68 per minute; times
          // 10 minutes and weight 60 × 1.25 = 75, that gives 51000. stepsPerMinute uses integer
          // division.
          exCal = (int) (minutes * calcDistance(type, stepsPerMinute, Float.parseFloat(MyApp.myInfo.height)) * weight);
        }
        lines.add(new ActivityLine(startMin, endMin, type, exType, exNum, exCal, exRunNum, exRunCalories));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return lines;
  }

  //第一个日期晚于第二个日期时返回true
  public static boolean isDateAfter(String first, String second) {
    // Compares year, then month, then day as numbers, so padded and unpadded parts compare alike;
    // equal dates return false.
    String[] parts = first.split("-");
    int year = Integer.parseInt(parts[0]);
    int month = Integer.parseInt(parts[1]);
    int day = Integer.parseInt(parts[2]);
    String[] otherParts = second.split("-");
    int otherYear = Integer.parseInt(otherParts[0]);
    int otherMonth = Integer.parseInt(otherParts[1]);
    int otherDay = Integer.parseInt(otherParts[2]);
    return year > otherYear || (year == otherYear && (month > otherMonth || (month == otherMonth && day > otherDay)));
  }

  //返回几号后缀

  public static String getOrdinalDate(Context context, int day) {
    String suffix = null;
    if (context == null || day < 1 || day > 31)
      return null;
    // The teens all take the fourth form, because 10 to 19 map to case 0. Otherwise the last digit
    // picks the form; for example, 21 gives the first form and 22 the second.
    switch (day / 10 == 1 ? 0 : day % 10) {
      case 1:
        suffix = context.getString(R.string.one_st);
        break;
      case 2:
        suffix = context.getString(R.string.two_nd);
        break;
      case 3:
        suffix = context.getString(R.string.three_rd);
        break;
      case 0:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      default:
        suffix = context.getString(R.string.four_th);
        break;
    }
    return day + suffix;
  }

  //在前缀后追加当前时间戳
  private static String appendTimestamp(String prefix) {
    // A null prefix gives only the milliseconds.
    return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
  }

  //weChat
  public static void shareToWeChat(Context context, Bitmap bitmap, String title, int scene) {
    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    // The same app id is used to create the API object and to register it, before the request is
    // built.
    api.registerApp("YOUR_WECHAT_APP_ID");
    WXImageObject imgObj = new WXImageObject(bitmap);
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = imgObj;
    // The thumbnail is scaled to 90x160 whatever the source's aspect ratio and is recycled after
    // encoding; the full bitmap is left to the caller.
    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 90, 160, true);
    msg.thumbData = bitmapToPngBytes(thumbBmp, true);
    msg.title = title;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = appendTimestamp("img");
    req.message = msg;
    // scene 1 posts to the timeline; any other value sends to a chat session.
    req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    api.sendReq(req);
  }

  //保存用户信息
  public static void saveUserInfo(SharedPreferences prefs) {
    // Stores the profile from MyApp.myInfo, with sex and heightType as ints and the other values
    // as strings.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("nickname", MyApp.myInfo.nickname);
    editor.putString("age", MyApp.myInfo.age);
    editor.putString("imageUrl", MyApp.myInfo.imageUrl);
    editor.putString("productNumber", MyApp.myInfo.productNumber);
    editor.putString("macAddress", MyApp.myInfo.macAddress);
    editor.putString("height", MyApp.myInfo.height);
    editor.putString("bodyWeight", MyApp.myInfo.bodyWeight);
    editor.putInt("sex", MyApp.myInfo.sex);
    editor.putInt("heightType", MyApp.myInfo.heightType);

    editor.commit();
  }

  //保存邮件设置
  public static void saveMailConfig(SharedPreferences prefs, MailInfo info) {
    // checkMonitorEmail reads the stored password back through PasswordDecryptor.decrypt, so
    // info.mailPassword must be in the form decrypt accepts; if decrypt throws, an empty password
    // is used.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("monitor_email", info.mailAccount);    //邮箱
    editor.putString("monitor_email_password", info.mailPassword); //邮箱密码
    editor.putString("monitor_email_imap", info.imap);    //邮箱imap
    editor.putInt("monitor_email_port", info.port);    //邮箱端口
    editor.commit();
  }

  public static void showToast(Context context, int resId) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
  }

  public static void showToast(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  //最近7天的日期
  public static ArrayList<String> getLastSevenDates() {
    ArrayList<String> dates = new ArrayList<String>();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();

    // Starts at today and steps back, so the list runs newest first: index 0 is today and index 6
    // is six days ago.
    for (int i = 0; i < 7; ++i) {
      dates.add(dateFormat.format(calendar.getTime()));
      calendar.add(Calendar.DAY_OF_YEAR, -1);
    }
    return dates;
  }

  //show照相机对话框
  public static void showPhotoDialog(Activity activity) {
    final Dialog dialog = new Dialog(activity, R.style.MyDialog);
    //填充对话框的布局
    dialog.setContentView(R.layout.activity_my_dialog);
    Window wd = dialog.getWindow();
    Display d = activity.getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams lp = wd.getAttributes();
    lp.height = (int) (d.getHeight() * 0.4);
    lp.width = (int) (d.getWidth() * 0.9);
    wd.setGravity(Gravity.CENTER);
    wd.setAttributes(lp);
    // The layout activity_my_dialog must contain camera_photo, uploadLocalPhoto and cancel, or
    // findViewById returns null here. Each listener is built with the dialog it belongs to.
    dialog.findViewById(R.id.camera_photo).setOnClickListener(new CameraCaptureClickListener(activity, dialog));
    dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(new GalleryClickListener(activity, dialog));
    //取消
    dialog.findViewById(R.id.cancel).setOnClickListener(new DismissDialogClickListener(dialog));
    dialog.show();
  }

  //跳转下一页
  public static void navigateToNextPage(Activity activity) {
    // Checks run in a fixed order: unset height, then no walk goal, then the default time
    // interval, then a stored band address. The first match picks the next screen, and the current
    // activity always finishes.
    boolean noWalkGoal = MyApp.prefs.getInt("walk", 0) == 0;
    boolean noTimeInterval = false;
    if (MyApp.prefs.getString("timeInterval", "00:00").equals("00:00")) {
      noTimeInterval = true;
    }

    Intent intent;
    // Only the exact text "0.0" counts as unset; "0" would not match.
    if (MyApp.myInfo.height.equals("0.0")) {
      intent = new Intent(activity, UserInfoActivity.class);
      intent.putExtra("isRegister", true);
    } else if (noWalkGoal) {
      intent = new Intent(activity, MyGoalOneActivity.class);
      intent.putExtra("isRegister", true);
    } else if (noTimeInterval) {
      intent = new Intent(activity, MyGoalTwoActivity.class);
      intent.putExtra("isRegister", true);
    } else if (!TextUtils.isEmpty(MyApp.myInfo.macAddress)) {
      intent = new Intent(activity, MainActivity.class);
      // 17 characters is the length of a colon-separated MAC address.
      if (MyApp.myInfo.macAddress.length() == 17)
        intent.putExtra("isConn", true);
      // A login that brings back a bound band links it; so does the start when MyApp's service
      // connection has not begun a link (the prefs held no band when the app was created).
      if (activity instanceof LoginActivity || !MyApp.deviceBound && !MyApp.isReconnecting)
        MyApp.bluetoothController.connectByAddress(MyApp.myInfo.macAddress);
    } else {
      intent = new Intent(activity, SearchDeviceActivity.class);
    }
    activity.startActivity(intent);
    activity.finish();
  }

  //邮件检查
  public static boolean checkMonitorEmail() {
    MyApp.prefs.getBoolean("monitor_open_email", true);
    String mailAccount = MyApp.prefs.getString("monitor_email", "");
    String mailPassword = MyApp.prefs.getString("monitor_email_password", "");

    // If decryption throws, the password is empty and the connection attempt still goes ahead.
    String decryptedPassword = "";
    PasswordDecryptor decryptor;
    //解密
    try {
      decryptor = new PasswordDecryptor();
      decryptedPassword = decryptor.decrypt(mailPassword);
    } catch (Exception e) {
      e.printStackTrace();
      decryptedPassword = "";
    }

    //邮件检查
    long mailTime = 0;
    try {
      String imap = MyApp.prefs.getString("monitor_email_imap", "");
      int port = MyApp.prefs.getInt("monitor_email_port", 0);
      long lastMailTime = MyApp.prefs.getLong("monitor_email_time", 0);

      // An account without "@" throws on mailAddress[1], and the catch below turns that into
      // false.
      String mailAddress[] = mailAccount.split("@");
      //生成邮箱信息
      MailAccount account = MailChecker.getAccountForDomain(mailAddress[1]);
      // The provider settings come from the domain; a stored imap host or a non-zero stored port
      // overrides them.
      if (imap != null && imap.length() > 0)
        account.setHost(imap);
      if (port != 0)
        account.setPort(port);

      MailChecker checker = new MailChecker(account, mailAccount,
              decryptedPassword);
      checker.canConnect();
      Date date = checker.getLatestUnreadDate();

      if (null != date) {
        mailTime = date.getTime();
      }

      Calendar calendar = Calendar.getInstance();
      Date endTime = calendar.getTime();
      long currentMailTime = endTime.getTime();
      //有比上次更新的邮件且在10分钟以内
      if ((date == null || mailTime - lastMailTime <= 0 || currentMailTime - mailTime > 1000L * 60 * 10)) {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    try {
      // Command {0, 2} is sent and the new time stored only when a band is bound and syncEnabled
      // is false; the method returns true even when this step is skipped.
      if (MyApp.deviceBound && MyApp.bluetoothController != null && !MyApp.syncEnabled) {
        MyApp.bluetoothController.sendData(new int[]{0, 2});
        SharedPreferences.Editor editor = MyApp.prefs.edit();
        editor.putLong("monitor_email_time", mailTime);
        editor.commit();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }
}
