/*
 * Runs a firmware update to a Bluetooth device over its OAD characteristics. On creation it
 * requires two OAD characteristics and then reads target info: it enables notifications and sends
 * two one-byte commands. It then loads a fixed image file, parses its header and writes a 12-byte
 * header to characteristic 0. A FirmwareTimerTask is scheduled every 20 ms. sendNextBlock,
 * reachable as runNextBlock, writes one 16-byte block with its index to characteristic 1 and
 * advances the shared FirmwareBlockCounter. When blocks run out or the link is not ready, a
 * FirmwareUpdateRunnable is posted to the UI thread. finishUpdate, reachable as endUpdate, cancels
 * the timer and reports whether the update completed or was cancelled.
 */
package com.lanvavik.one.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ByteUtils;
import unnamed.FirmwareBlockCounter;
import unnamed.FirmwareTimerTask;
import unnamed.FirmwareImageHeader;
import unnamed.FirmwareUpdateRunnable;
import unnamed.Log2;
import unnamed.UpdateReceiver;

public class BlueFwUpdateActivity extends Activity
{
	private static String TAG = "FwUpdateActivity";
	private TextView titleView, infoView, progressText;
	private ProgressBar progressBar;
	/**
	 * Holds the whole image, so at most 256 KB of the file is ever read.
	 */
	private final byte[] fileBuffer = new byte[256 * 1024];
	// two bytes of block number followed by a 16 byte block
	private final byte[] blockBuffer = new byte[2 + 16];
	private FirmwareImageHeader imageHeader = new FirmwareImageHeader(this, null);
	private Timer timer = null;
	private FirmwareBlockCounter progress = new FirmwareBlockCounter(this, null);
	private TimerTask timerTask = null;
	private boolean oadSupported = false;
	private boolean transferring = false;
	private int estimatedSeconds = 0;
	private final BroadcastReceiver receiver = new UpdateReceiver(this);

	public BlueFwUpdateActivity()
	{
		super();
		Log.d(TAG, "construct");
		// Checked once, at construction. Any other count makes onCreate show an error and skip the
		// update.
		oadSupported = MyApp.bluetoothController.getOadCharacteristicCount() == 2;
	}

	public static String getTag()
	{
		return TAG;
	}

	public static FirmwareBlockCounter getProgress(BlueFwUpdateActivity activity)
	{
		return activity.progress;
	}

	public static boolean isTransferring(BlueFwUpdateActivity activity)
	{
		return activity.transferring;
	}

	public static void runNextBlock(BlueFwUpdateActivity activity)
	{
		activity.sendNextBlock();
	}

	public static void refreshProgressText(BlueFwUpdateActivity activity)
	{
		activity.updateProgressText();
	}

	public static FirmwareImageHeader getImageHeader(BlueFwUpdateActivity activity)
	{
		return activity.imageHeader;
	}

	public static void endUpdate(BlueFwUpdateActivity activity)
	{
		activity.finishUpdate();
	}

	private void displayImageInfo(TextView textView,
			FirmwareImageHeader header)
	{
		// The low bit of version is the A/B image type, so it is shifted out to get the version
		// number. length counts 4-byte words, hence the multiplication by 4 for bytes.
		int ver = header.version >> 1;
		int len = header.length * 4;
		String info = String.format(Locale.US, "Type: %c Ver.: %d Size: %d", header.imageType, ver, len);
		textView.setText(Html.fromHtml(info));
	}

	private boolean sendCommand(int handle, byte command)
	{
		byte[] value = new byte[1];

		value[0] = command;
		boolean success = MyApp.bluetoothController.writeCharacteristic(handle, value);
		if(success)
		{
			success = MyApp.bluetoothController.waitForIdle(100);
		}
		return success;
	}

	private boolean sendFlag(int handle, boolean flag)
	{
		boolean success = MyApp.bluetoothController.setCharacteristicNotification(handle, flag);
        if(success)
        {
            success = MyApp.bluetoothController.waitForIdle(100);
        }
        return success;
	}

	private boolean loadImage(String filename)
	{
		File image;
		Log2.log("Programming loadFile\n");
		try
		{
			image = new File(filename);
			InputStream in = new FileInputStream(image);
			in.read(fileBuffer, 0, fileBuffer.length);
			in.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;

		}

		// Version comes from bytes 4–5 and length from bytes 6–7, each passed with the
		// higher-index byte first. Bytes 8–11 are copied as the image UID.
		imageHeader.version = ByteUtils.bytesToUnsignedShort(fileBuffer[5],
				fileBuffer[4]);
		imageHeader.length = ByteUtils.bytesToUnsignedShort(fileBuffer[7],
				fileBuffer[6]);
		imageHeader.imageType = (imageHeader.version & 1) == 1 ? 'B' : 'A';
		System.arraycopy(fileBuffer, 8, imageHeader.uid, 0, 4);
		displayImageInfo(infoView, imageHeader);
		// Assumes one 16-byte block per 20 ms tick. For example, a length of 32768 words is 131072
		// bytes, or 8192 blocks, or 163840 ms, shown as 163 s after integer division.
		estimatedSeconds = (20 * imageHeader.length * 4) / 16 / 1000;
		updateProgressText();
		updateProgressBar();
		boolean success = true;
		Log2.log("Programming fSuccess=" + success);
		return true;
	}

	private void onStartupComplete()
	{
	}

	private void startTransfer()
	{
		Log2.log("Programming started\n");
		transferring = true;
		updateProgressBar();
		// Header layout: version and length as low-byte-first pairs, then the 4-byte UID, then the
		// values 12 and 15 in the same byte order.
		byte[] value = new byte[2 * 6];
		value[0] = ByteUtils.lowByte(imageHeader.version);
		value[1] = ByteUtils.highByte(imageHeader.version);
		value[2] = ByteUtils.lowByte(imageHeader.length);
		value[3] = ByteUtils.highByte(imageHeader.length);
		System.arraycopy(imageHeader.uid, 0, value, 4, 4);
		value[8] = ByteUtils.lowByte(12);
		value[9] = ByteUtils.highByte(12);
		value[10] = ByteUtils.lowByte(15);
		value[11] = ByteUtils.highByte(15);
		String str = "";
		for (byte b : value)
		{
			str += String.format(Locale.US, "%02x ", b & 0xFF);
		}
		MyApp.bluetoothController.writeCharacteristic(0, value);
		// The counter is reset before the timer is scheduled, so no tick sees progress left from
		// earlier.
		progress.reset();
		timer = null;
		timer = new Timer();
		timerTask = new FirmwareTimerTask(this, null);
		// No initial delay and a fixed 20 ms period, the same step that sendNextBlock adds to
		// elapsedMillis.
		timer.scheduleAtFixedRate(timerTask, 0, 20);
	}

	private void finishUpdate()
	{
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		transferring = false;
		// Reset UI
		titleView.setText("Update");
		infoView.setText("");
		progressBar.setProgress(0);
		updateProgressBar();
		// Completion is judged only by whether every block was sent. On cancellation the OAD
		// listener is removed as well.
		if (progress.nextBlock == progress.totalBlocks)
		{
			Toast.makeText(this, "Update complete!", Toast.LENGTH_LONG).show();
		} else
		{
			Toast.makeText(this, "Update cancelled!", Toast.LENGTH_LONG).show();
			MyApp.bluetoothController.setOadListener(null);
		}
	}

	private void updateProgressBar()
	{
		if (!transferring)
		{
			progressBar.setProgress(0);
		}
	}

	private void updateProgressText()
	{
		int seconds = progress.elapsedMillis / 1000;
		int bytesPerSecond = 0;

		// Guards the division during the first second. For example, 4800 bytes after 3000 ms gives
		// 3 s and 1600 bytes/sec.
		if (seconds > 0)
		{
			bytesPerSecond = progress.sentBytes / seconds;
		}
		String text = String.format(Locale.US, "Time: %d / %d sec", seconds, estimatedSeconds);
		text += String.format(Locale.US, "    Bytes: %d (%d/sec)", progress.sentBytes, bytesPerSecond);
		progressText.setText(text);
	}

	private void sendNextBlock()
	{
		boolean success = false;

		if (progress.nextBlock < progress.totalBlocks)
		{
			transferring = true;
			// The block index goes low byte first, followed by 16 image bytes copied from the
			// current sentBytes offset.
			blockBuffer[0] = ByteUtils.lowByte(progress.nextBlock);
			blockBuffer[1] = ByteUtils.highByte(progress.nextBlock);
			System.arraycopy(fileBuffer, progress.sentBytes, blockBuffer, 2,
					16);
			// A failed write leaves the counters unchanged, so the same block is retried on the
			// next call. The transfer stops only when the controller also reports it is not ready.
			success = MyApp.bluetoothController.writeCharacteristic(1,
					blockBuffer);
			if (success)
			{
				progress.nextBlock += 1;
        progress.sentBytes += 16;
				// Integer math rounds down; for example, block 50 of 200 gives 25 percent.
				progressBar.setProgress(progress.nextBlock * 100
						/ progress.totalBlocks);
			} else if (!MyApp.bluetoothController.isReady())
			{
				transferring = false;
			}
		} else
		{
			transferring = false;
		}
		// Elapsed time counts calls at 20 ms each rather than reading a clock.
		progress.elapsedMillis += 20;
		if (!transferring)
		{
			runOnUiThread(new FirmwareUpdateRunnable(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwupdate);
		titleView = (TextView) findViewById(R.id.update_title);
		infoView = (TextView) findViewById(R.id.update_info);
		progressText = (TextView) findViewById(R.id.update_progress_txt);
		progressBar = (ProgressBar) findViewById(R.id.update_progress);
		titleView.setText("Update");
		// Set before loadImage so that updateProgressBar inside it leaves the bar alone.
		transferring = true;
		if (oadSupported)
		{
			// && short-circuits, so the image file is read only after target info was obtained.
			if (checkTargetInfo() && loadImage("/sdcard/one/blue_image.bin"))
			{
				startTransfer();
			}
		} else
		{
			Toast.makeText(BlueFwUpdateActivity.this,
					"OAD service initialisation failed", Toast.LENGTH_LONG).show();
		}
		onStartupComplete();
	}

	private boolean checkTargetInfo()
	{
		// Each step runs only if the previous one succeeded. Notifications are enabled on handle
		// 0, then commands 0 and 1 are written, each followed by a wait for the controller to go
		// idle.
		boolean ok = sendFlag(0, true);
		if(ok)
		{
			ok = sendCommand(0, (byte) 0);
		}
		if(ok)
		{
			ok = sendCommand(0, (byte) 1);
		}else
		{
			ok = false;
		}
        if(!ok)
        {
       	 Toast.makeText(BlueFwUpdateActivity.this,
						"Failed to get target info", Toast.LENGTH_LONG).show();
        }
        return ok;
	}
	@Override
    public void onDestroy()
    {
      Log2.log("onDestroy");
      super.onDestroy();
      // Clearing transferring before finishUpdate makes its updateProgressBar call reset the bar
      // to zero.
      transferring = false;
      finishUpdate();
      if (timerTask != null)
      {
        timerTask.cancel();
      }
      timer = null;
    }
	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
    Log2.log("onResume");
    super.onResume();
  }
}
