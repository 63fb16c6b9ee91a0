/*
 * Main screen that binds to a Bluetooth LE service, listens for its GATT broadcasts and turns
 * meter packets into screen data and saved records. On service discovery, getCharacteristic counts
 * services and characteristics to pick a packet layout, and setNotifyReceive chooses the write and
 * notify characteristics from it. Live packets are scaled to tenths and pushed into the table and
 * the five chart series of the measure child fragments. Download replies fill the shared receive
 * buffer until a byte count is reached, then sendSave or newParamterMSG turn it into MeterDate
 * rows for SaveFileActivity. State is shared with other screens through public static fields, so
 * flags set there decide how the next packet is read.
 */
package com.galtania.metermate;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtania.adapter.DeviceListAdapter;
import com.galtania.adapter.MyViewPagerAdapter;
import com.galtania.childfragment.MeasureChildBoolFragment;
import com.galtania.childfragment.MeasureChildDewFragment;
import com.galtania.childfragment.MeasureChildHuaFragment;
import com.galtania.childfragment.MeasureChildHumFragment;
import com.galtania.childfragment.MeasureChildTabulationFragment;
import com.galtania.childfragment.MeasureChildTemFragment;
import com.galtania.dialog.CustomProgressDialog;
import com.galtania.dialog.MenuPopupWindow;
import com.galtania.domain.MeterDate;
import com.galtania.service.BluetoothLEService;
import com.galtania.utils.SampleGattAttributes;
import com.galtania.view.MyViewPager;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Set in onServiceConnected and nulled in onServiceDisconnected; it is static so the static
	 * helpers setNotifyReceive and getCharacteristic can reach it.
	 */
	public static BluetoothLEService mBluetoothLEService;
	/**
	 * Recreated when the service is bound and again on every GATT disconnect.
	 */
	public static DeviceListAdapter mDevListAdapter;
	/**
	 * True after a GATT connected broadcast and false after a disconnect; exit, version switch,
	 * settings and onDestroy check it before writing commands or cancelling MeasureFragment
	 * timers.
	 */
	public static boolean connect = false;
	/**
	 * autoToConnect acts only while this is false and sets it back to true, so each change to
	 * false gives one reconnect attempt.
	 */
	public static Boolean activity_once = true;
	private Handler mHandler;
	private CustomProgressDialog progressDialog;
	/**
	 * Holds the list returned by getCharacteristic, which is the same list object as charas.
	 */
	public static ArrayList<BluetoothGattCharacteristic> characteristics;
	/**
	 * Every command is written here; it stays null until setNotifyReceive matches a write UUID for
	 * the current layout.
	 */
	public static BluetoothGattCharacteristic mWriteChatacteristic;
	/**
	 * Notifications are enabled on this characteristic, so meter replies arrive as data-available
	 * broadcasts.
	 */
	public static BluetoothGattCharacteristic mNotifyCharacteristic;
	/**
	 * 1 only when the second layout reports exactly nine characteristics; chooses the byte offsets
	 * used for live and stored packets.
	 */
	public static int isNewAgreement;//是否是新协议
	/**
	 * Parsed from the "appperiod" preference in initPager, which is seeded with "1" when absent.
	 */
	public static int period;//测量周期
	public static byte returnSytle;
	/**
	 * Rebuilt on each getCharacteristic call and cleared on disconnect and on version switch.
	 */
	public static ArrayList<BluetoothGattCharacteristic> charas;
	/**
	 * Download buffer indexed by t; every copy loop stops at its end, so it holds at most 1125
	 * eight-byte or 2250 four-byte records.
	 */
	public static byte[] receive = new byte[9000];
	public static Button start;
	/**
	 * Record count taken from bytes 4 and 5 of a new-protocol count reply; it keeps its old value
	 * when the reply is five bytes or shorter.
	 */
	public short storgeNum;
	/**
	 * While false the next new-protocol packet is read as a count reply; once true, packets are
	 * appended to receive as record bytes.
	 */
	public static Boolean isNum;
	/**
	 * In the first old layout, 0 means the next packet carries the record count; it is set to 1
	 * after that packet and back to 0 when a download ends.
	 */
	public static int n = 0;
	/**
	 * When a count reply arrives, true starts reading the stored records and false sends the other
	 * four-byte command instead.
	 */
	public static boolean isReadData;
	public static LinearLayout mainTab;
	private List<Fragment> fragments = null;
	// 底栏按钮
	private ImageView[] bt_menu = new ImageView[2];
	/**
	 * The two tab arrays below are parallel: index 0 is the measure tab and index 1 the document
	 * tab, matching the order of fragments added in initPager.
	 */
	private LinearLayout[] bt_ll_menu = new LinearLayout[2];
	private TextView[] bt_tv_menu = new TextView[2];
	private int[] bt_menu_id = {R.id.iv_menu_1, R.id.iv_menu_2};
	private int[] bt_ll_menu_id = {R.id.ll_menu_1, R.id.ll_menu_2};
	private int[] bt_tv_menu_id = {R.id.tv_menu_1, R.id.tv_menu_2};
	private int[] select_on = {R.drawable.meterhi_g, R.drawable.open_g};
	private int[] select_off = {R.drawable.selector_radio_icon1, R.drawable.selector_radio_icon2};
	/**
	 * Static so the static setCurrentPage can switch pages; it is only valid after initPager has
	 * run.
	 */
	private static MyViewPager pager;
	private MyViewPagerAdapter pagerAdapter;
	private TextView bar_title;
	private ImageView menu;
	private MenuPopupWindow menuPopupWindow;
	private DisplayMetrics dm;
	private Resources resources;
	private Configuration config;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Time of the last first back press; a second press within 2000 ms exits.
	 */
	private long exitTime = 0;
	/**
	 * Both times are reset on disconnect, on service loss and in onDestroy; endTime is stamped on
	 * each live packet.
	 */
	public static long startTime = 0;
	public static long endTime = 0;
	/**
	 * When true and MoreActivity.GET is true, the next data packet is parsed as a parameter reply
	 * and this flag is cleared, so only one reply is consumed.
	 */
	public static boolean isSynchronizationParameter = false;
	/**
	 * Same pattern as the parameter flag, but the reply is parsed as four alarm limits.
	 */
	public static boolean isSynchronizationAlarm = false;
	//温度曲线参数
	public static  int xCount;
	/**
	 * initPager runs first because it assigns start, mainTab and the pager that the receiver and
	 * setCurrentPage use; then the service is bound, the receiver registered, the chart width
	 * chosen and permissions requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initPager();
		bluetooth();
		getScreenSizeOfDevice();
		addPermissin1();
	}
	//判断屏幕对角线尺寸初始化X轴点，适配大屏尺寸的手机
	private void getScreenSizeOfDevice() {
		// Diagonal in pixels divided by densityDpi gives the size in inches; for example 1440x2560
		// at 560 dpi gives about 2937.2 / 560 = 5.25 inches, so xCount becomes 9, while 1080x1920
		// at 480 dpi gives 4.59 inches and xCount 6.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		double x = Math.pow(width, 2);
		double y = Math.pow(height, 2);
		double diagonal = Math.sqrt(x + y);
		int dens = dm.densityDpi;
		double screenInches = diagonal / dens;
		// Both bounds are strict, so exactly 5.2 or exactly 6.0 inches falls to the default of 6
		// points.
		if (5.2 < screenInches && screenInches < 6.0) {
			xCount = 9;
		} else if (6.0 < screenInches) {
			xCount = 10;
		} else {
			xCount = 6;
		}
		Log.e("TAG", "The screenInches " + screenInches);
	}

	/**
	 * 蓝牙服务连接
	 */
	protected void bluetooth() {
		// The Handler is created on the main thread and later runs the delayed connect in
		// autoToConnect; binding and receiver registration are undone in onDestroy.
		connect = false;
		mHandler = new Handler();
		mDevListAdapter = new DeviceListAdapter(this);
		Intent intent = new Intent(this, BluetoothLEService.class);
		// BIND_AUTO_CREATE starts the service if needed; the instance arrives later through
		// conn.onServiceConnected.
		bindService(intent, conn, BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	protected void onResume() {
		// Runs on every resume, but autoToConnect does nothing unless activity_once is false.
		super.onResume();
		autoToConnect();
	}

	/**
	 * 连接蓝牙
	 */
	public void autoToConnect() {
		if (activity_once == false) {
			activity_once = true;
			// The progress dialog is dismissed in the services-discovered branch once a write
			// characteristic is found; the user can also cancel it with back.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.Inconnection));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// The connect call runs 500 ms later and only if the service is bound; its result
			// becomes connect until a connected or disconnected broadcast overwrites it.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothLEService != null) {
						connect = mBluetoothLEService.connect(BluetoothActivity.device.getAddress());
					}
				}
			}, 500);
		}


	}

	/**
	 * 设置监听是否发送数据
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void setNotifyReceive(ArrayList<BluetoothGattCharacteristic> characteristics) {
		// Walks every characteristic and keeps the last one matching each UUID for the layout in
		// new_or_old, which getCharacteristic has just set; a null or empty list leaves the
		// previous selections in place.
		if (characteristics != null && characteristics.size() > 0) {
			for (BluetoothGattCharacteristic characteristic : characteristics) {
				characteristic.getProperties();
				Log.e("TAG", "setNotifyReceive: " + characteristic.getUuid().toString());
				// First layout: always the old byte format, with one fixed pair of write and
				// notify UUIDs.
				if (new_or_old == 1) {
					isNewAgreement = 0;
					if (characteristic.getUuid().toString().equals(SampleGattAttributes.HEART_RATE_MEASUREMENT2)) {
						Log.e("TAG", "setNotifyReceive: write" + characteristic.getUuid().toString());
						mWriteChatacteristic = characteristic;
					}
					if (characteristic.getUuid().toString().equals(SampleGattAttributes.HEART_RATE_MEASUREMENT)) {
						Log.e("TAG", "setNotifyReceive:notify " + characteristic.getUuid().toString());
						mNotifyCharacteristic = characteristic;
						mBluetoothLEService.setCharacteristicNotification(mNotifyCharacteristic, true);
					}
				}
				if (new_or_old == 2) {
					// The size test depends only on the list, so it gives the same answer on every
					// pass; nine characteristics selects the new format and its UUID pair.
					if (characteristics.size() == 9) {//新协议
						isNewAgreement = 1;
					} else {//老协议
						isNewAgreement = 0;
					}
					if (isNewAgreement == 1) {
						if (characteristic.getUuid().toString().equals(SampleGattAttributes.HEART_RATE_MEASUREMENT6)) {
							Log.e("TAG", "setNotifyReceive: write" + characteristic.getUuid().toString());
							mWriteChatacteristic = characteristic;
						}
						if (characteristic.getUuid().toString().equals(SampleGattAttributes.HEART_RATE_MEASUREMENT5)) {
							Log.e("TAG", "setNotifyReceive:notify " + characteristic.getUuid().toString());
							mNotifyCharacteristic = characteristic;
							mBluetoothLEService.setCharacteristicNotification(mNotifyCharacteristic, true);
						}
					} else {
						if (characteristic.getUuid().toString().equals(SampleGattAttributes.HEART_RATE_MEASUREMENT4)) {
							Log.e("TAG", "setNotifyReceive: write" + characteristic.getUuid().toString());
							mWriteChatacteristic = characteristic;
						}
						if (characteristic.getUuid().toString().equals(SampleGattAttributes.HEART_RATE_MEASUREMENT3)) {
							Log.e("TAG", "setNotifyReceive:notify " + characteristic.getUuid().toString());
							mNotifyCharacteristic = characteristic;
							mBluetoothLEService.setCharacteristicNotification(mNotifyCharacteristic, true);
						}
					}
				}

			}
		}
	}

	/**
	 * 发送心跳数据
	 */
	protected void sendBleMind() {
		// Writes ten identical bytes without waiting for a response, and only once a write
		// characteristic has been chosen; it is sent after service discovery for the old format.
		Log.e("TAG", "sendBleMind: issend");
		byte[] value = {0x3A, 0x3A, 0x3A, 0x3A, 0x3A, 0x3A, 0x3A, 0x3A, 0x3A, 0x3A};
		if (mWriteChatacteristic != null) {
			mWriteChatacteristic.setValue(value);
			mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mBluetoothLEService.writeCharacteristic(mWriteChatacteristic);
		}
	}

	/**
	 * 读取service,characteristic
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static ArrayList<BluetoothGattCharacteristic> getCharacteristic() {
		// Flattens the characteristics of every discovered service into charas; four services
		// selects layout 1, any other count layout 2, overwriting any value set by the version
		// menu.
		charas = new ArrayList<>();
		List<BluetoothGattService> list = mBluetoothLEService.getServices();
		if (list.size() == 4) {
			new_or_old = 1;
		} else {
			new_or_old = 2;
		}
		for (int i = 0; i < list.size(); i++) {
			BluetoothGattService uuid_server = list.get(i);
			Log.e("TAG", "getCharacteristic: " + uuid_server.getUuid().toString());
			List<BluetoothGattCharacteristic> list1 = uuid_server.getCharacteristics();

			for (BluetoothGattCharacteristic uuid_chara : list1) {
				charas.add(uuid_chara);
			}
		}
		Log.d("777777777777==", "getCharacteristic: " + charas.size());
		// The returned list is charas itself, so clearing charas on disconnect also empties
		// characteristics.
		return charas;
	}

	/**
	 * Next write position in receive; reset to 0 before a new-protocol read starts and by sendSave
	 * and newParamterMSG after conversion.
	 */
	public static int t = 0;
	/**
	 * Set on each service discovery by getCharacteristic and flipped by the version menu before
	 * the activity restarts.
	 */
	public static int new_or_old = 1;//1为新，2为老
	/**
	 * Old-format record count read from the first two bytes of the first download packet; the
	 * finish test compares t with (nm / 2) * 8.
	 */
	private Short nm;
	/**
	 * 监听service是否发现,断开，连接，接收数据
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action = " + action);

			// Marks the link as up and rebuilds the options menu; characteristic selection waits
			// for the services-discovered broadcast.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				connect = true;
				invalidateOptionsMenu();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Disconnect resets the timing fields, restores the start label and cancels and
				// nulls the MeasureFragment task and timer, the same null-then-cancel pattern used
				// on exit and version switch.
				if (null != charas) {
					charas.clear();
				}
				startTime = 0;
				endTime = 0;
				Toast.makeText(MainActivity.this, getResources().getString(R.string.bluetoothdisconnect), Toast.LENGTH_SHORT).show();
				start.setText(getResources().getString(R.string.Start));
				connect = false;
				mDevListAdapter = new DeviceListAdapter(MainActivity.this);
				if (null != MeasureFragment.task) {
					MeasureFragment.task.cancel();
					MeasureFragment.task = null;
				}
				if (null != MeasureFragment.timer) {
					MeasureFragment.timer.cancel();
					MeasureFragment.timer = null;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.e("TAG", "onReceive: isdataback1");
									// Characteristic selection must happen here, before any packet
									// handling, because every later write goes through
									// mWriteChatacteristic.
									characteristics = getCharacteristic();
									Log.e("TAG", "doInBackground: " + characteristics.size());
									setNotifyReceive(characteristics);
				// Only when a write characteristic was found is the connecting dialog dismissed
				// and, for the old format, the heartbeat sent after a one second pause.
				if (null != mWriteChatacteristic) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isNewAgreement != 1) {
						sendBleMind();
					}

				}
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// Every byte is logged signed, followed by "="; the packet is then routed by
				// MoreActivity.GET, then by isNewAgreement or by the synchronisation flags.
				byte[] be = intent.getExtras().getByteArray("com.example.bluetooth.le.EXTRA_DATA");
				StringBuffer buffer = new StringBuffer();
				for (byte o : be) {
					buffer.append(o + "=");
				}
				Log.e("TAG", "onReceivepppppp: " + buffer.toString());

				// Without a pending sync the packet is a storage or download reply; with one it is
				// a parameter, alarm or live reading.
				if (!MoreActivity.GET) {//如果没有同步数据的操作
					if (isNewAgreement == 1) { //新协议
						if (isNum == false) {//如果是读取存储数量
							if (be.length > 5) {
								// be[4] is not masked, so the count is a signed big-endian short:
								// bytes 0x01, 0xF4 give 500.
								storgeNum = (short) ((be[4] << 8) | (be[5] & 0xff));
							}
							if (isReadData == true) {
								// Setting isNum first routes the record packets that follow into
								// the copy loop, and clearing MeasureFragment.style stops live
								// parsing during the download.
								isNum = true;
								MeasureFragment.style = false;
								if (storgeNum > 0) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									byte[] value = new byte[4];
									// t is reset before the read command so the first record byte
									// lands at receive[0].
									t = 0;
									value[0] = 0x54; //T
									value[1] = 0x37; //7
									value[2] = 0x04; //4
									value[3] = 0x52; //R
									mWriteChatacteristic.setValue(value);
									mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
									mBluetoothLEService.writeCharacteristic(mWriteChatacteristic);
									Toast.makeText(context, storgeNum + getResources().getString(R.string.times), Toast.LENGTH_SHORT).show();
								} else {

									Toast.makeText(context, context.getResources().getText(R.string.nodata), Toast.LENGTH_SHORT).show();
									// With no stored records the download ends here and the
									// MoreActivity dialog is closed.
									MoreActivity.progressDialog.dismiss();
								}
							} else {
								byte[] value = new byte[4];
								value[0] = 0x54; //T
								value[1] = 0x36; //6
								value[2] = 0x04; //4
								value[3] = 0x57; //W
								// GET is set before the write, so the reply to this command is
								// routed to the sync and live branch rather than back here.
								MoreActivity.GET = true;
								mWriteChatacteristic.setValue(value);
								mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
								mBluetoothLEService.writeCharacteristic(mWriteChatacteristic);
								// A count under 2000 shows the stored count plus a started
								// message; 2000 or more shows the full message instead.
								if (storgeNum < 2000) {
									Toast.makeText(context, getResources().getString(R.string.havesave) + storgeNum + getResources().getString(R.string.times) + "," + getResources().getString(R.string.Hasstartedtostore), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, getResources().getString(R.string.savefull) + storgeNum + getResources().getString(R.string.times), Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// The expected total is (storgeNum + 1) * 4 bytes, one leading
							// four-byte block plus four per record; with storgeNum 100 the total
							// is 404 and the dialog shows 50% at t = 202, using integer division.
							for (int i = 0; i < be.length; i++) {
								if (t >= receive.length) {
									break;
								}
								receive[t] = be[i];
								t++;
								MoreActivity.progressDialog.setMessage(" " + 100 * t / ((storgeNum + 1) * 4) + "%");
								Log.e("TAG", "onReceive:============= " + t);
								// When t reaches the total, the MoreActivity timer is cancelled,
								// the buffer is converted by newParamterMSG, which skips the first
								// four bytes, and the save screen opens.
								if ((storgeNum + 1) * 4 == t) {
									MoreActivity.timer.cancel();
									newParamterMSG();
									MoreActivity.progressDialog.dismiss();
									startActivity(new Intent(MainActivity.this, SaveFileActivity.class));
								}
							}

						}
					} else {
						// An empty packet shows a retry prompt and ends the handling of this packet
						// before the index reads below.
						if (be.length == 0) {
							Toast.makeText(context, context.getResources().getText(R.string.readagain), Toast.LENGTH_SHORT).show();
							MoreActivity.progressDialog.dismiss();
							return;
						}
						// Second old layout: the first packet (t == 0) holds the count in bytes 0
						// and 1 and record bytes from index 2 on; later packets are all record
						// bytes.
						if (new_or_old == 2) {
							if (t == 0) {
								nm = (short) (((be[0] & 0xff) << 8) | (be[1] & 0xff));
								// A zero count ends at once; sendSave adds nothing because t is
								// still 0, and the save screen opens.
								if (nm == 0) {
									sendSave();
									MoreActivity.progressDialog.dismiss();
									startActivity(new Intent(MainActivity.this, SaveFileActivity.class));
									return;
								}

								for (int i = 2; i < be.length; i++) {
									if (t >= receive.length) {
										break;
									}
									receive[t] = be[i];
									t++;
									// Progress uses nm * 4 as the total: with nm 100, t = 200
									// shows 50%.
									MoreActivity.progressDialog.setMessage(" " + 100 * t / (nm * 4) + "%");
								}
							} else {
								for (int i = 0; i < be.length; i++) {
									if (t >= receive.length) {
										break;
									}
									receive[t] = be[i];
									t++;
									MoreActivity.progressDialog.setMessage(" " + 100 * t / (nm * 4) + "%");
								}

							}
							// Integer division makes the target (nm / 2) eight-byte records: nm
							// 100 finishes at 400 bytes and nm 5 at 16 bytes.
							if (t == (nm / 2) * 8) {
								Log.e("TAG", "onReceive: " + n);
								n = 0;
								MoreActivity.timer.cancel();
								sendSave();
								MoreActivity.progressDialog.dismiss();
								startActivity(new Intent(MainActivity.this, SaveFileActivity.class));
							}
						}
						// First old layout: the count packet is used only for nm and none of its
						// bytes are stored; record bytes start with the next packet.
						if (new_or_old == 1) {
							if (n == 0) {
								Log.e("TAG", "onReceive: " + n);
								nm = (short) (((be[0] & 0xff) << 8) | (be[1] & 0xff));
								Log.e("TAG", "onReceive: nm" + String.valueOf(nm));
								if (nm == 0) {
									sendSave();
									MoreActivity.progressDialog.dismiss();
									startActivity(new Intent(MainActivity.this, SaveFileActivity.class));
									return;
								}
								n++;
							} else {
								for (int i = 0; i < be.length; i++) {
									if (t >= receive.length) {
										break;
									}
									receive[t] = be[i];
									t++;
									MoreActivity.progressDialog.setMessage(" " + 100 * t / (nm * 4) + "%");
								}
							}
							// Same finish rule as the second layout; n is reset so the next
							// download reads a new count first.
							if (t == (nm / 2) * 8) {
								Log.e("TAG", "onReceive: " + n);
								n = 0;
								MoreActivity.timer.cancel();
								sendSave();
								MoreActivity.progressDialog.dismiss();
								startActivity(new Intent(MainActivity.this, SaveFileActivity.class));
							}
						}

					}
				} else {
					if (isSynchronizationParameter) {
						// A parameter reply carries one setting per byte at offsets 4 to 7, passed
						// on unchanged as byte extras of a broadcast.
						byte syunit = be[4];
						byte syautoshut = be[5];
						byte sybeep = be[6];
						byte syrecordinterval = be[7];
						isSynchronizationParameter = false;
						Intent intentbroad = new Intent();
						intentbroad.setAction("com.example.corn");
						intentbroad.putExtra("unit", syunit);
						intentbroad.putExtra("autoshuttime", syautoshut);
						intentbroad.putExtra("beep", sybeep);
						intentbroad.putExtra("recordinterval", syrecordinterval);
						sendBroadcast(intentbroad);
					} else if (isSynchronizationAlarm) {
						// Four signed big-endian shorts at offsets 4 to 11, each divided by 10
						// with integer division: 0x01, 0x2C gives 300 and then 30, and 0xFF, 0xE7
						// gives -25 and then -2.
						short temAlarmH = (short) ((short) ((be[4] << 8) | (be[5] & 0xff)) / 10);
						short temAlarmL = (short) ((short) ((be[6] << 8) | (be[7] & 0xff)) / 10);
						short humAlarmH = (short) ((short) ((be[8] << 8) | (be[9] & 0xff)) / 10);
						short humAlarmL = (short) ((short) ((be[10] << 8) | (be[11] & 0xff)) / 10);
						Log.e("TAG", "onReceive:=========== " + temAlarmH + temAlarmL + humAlarmH + humAlarmL);
						isSynchronizationAlarm = false;
						Intent intentAlarm = new Intent();
						intentAlarm.setAction("com.example.setttingalarm");
						intentAlarm.putExtra("temAlarmH", temAlarmH);
						intentAlarm.putExtra("temAlarmL", temAlarmL);
						intentAlarm.putExtra("humAlarmH", humAlarmH);
						intentAlarm.putExtra("humAlarmL", humAlarmL);
						sendBroadcast(intentAlarm);
					} else if (MeasureFragment.style) {
						boolean style = MeasureFragment.style;
						// Packets of eight bytes or fewer are ignored; the local style copy is
						// true here because this branch was entered on MeasureFragment.style.
						if (be.length > 7 & style) {

							endTime = System.currentTimeMillis();

							Log.e("TAG", "onReceive:888888888");

							short tem;
							short hum;
							short dew;
							short bool;
							if (isNewAgreement == 1) {
								// New format: temperature at 4-5 and humidity at 6-7, both in
								// tenths, with dew point and wet bulb computed from the raw
								// values.
								tem = (short) (((be[4] & 0xff) << 8) | (be[5] & 0xff));
								hum = (short) (((be[6] & 0xff) << 8) | (be[7] & 0xff));
								dew = (short) DewBoolUnit.CalculateDP(hum, tem);
								bool = (short) DewBoolUnit.CalculateWB(hum, tem);
							} else {
								// Old format uses the same offsets as sendSave: temperature 0-1,
								// dew point 2-3, wet bulb 4-5, humidity 6-7.
								tem = (short) (((be[0] & 0xff) << 8) | (be[1] & 0xff));
								hum = (short) (((be[6] & 0xff) << 8) | (be[7] & 0xff));
								dew = (short) (((be[2] & 0xff) << 8) | (be[3] & 0xff));
								bool = (short) (((be[4] & 0xff) << 8) | (be[5] & 0xff));
							}
							// Raw values are tenths and signed: raw 235 gives 23.5 °C and 23.5 *
							// 1.8 + 32 = 74.3 °F, while 0xFF, 0x9C gives -10.0 °C.
							double tem1 = tem * 0.1;
							double hum1 = hum * 0.1;
							double dew1 = dew * 0.1;
							double bool1 = bool * 0.1;
							double ou1 = tem1 * 1.8 + 32;
							SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
							// This local NumberFormat hides the static int n inside this block; it
							// prints at most one fraction digit in the default locale.
							NumberFormat n = NumberFormat.getNumberInstance();
							n.setMaximumFractionDigits(1);
							long x = System.currentTimeMillis();
							Date curDate = new Date(x);
							String time = formatter.format(curDate);
							// Each live reading goes both into SaveFileActivity.meterDates and
							// into the table rows, stamped with the current time as HH:mm:ss.
							MeterDate meterDate = new MeterDate(time, tem1, hum1, dew1, bool1, ou1);
							SaveFileActivity.meterDates.add(meterDate);

							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("TIME", time);
							hm.put("TEM", n.format(tem1) + "℃");
							hm.put("HUM", n.format(hum1) + "%");
							hm.put("DEW", n.format(dew1) + "℃");
							hm.put("BOOL", n.format(bool1) + "℃");
							hm.put("OU", n.format(ou1) + "℉");
							MeasureFragment.arrayList.add(hm);
							MeasureChildTabulationFragment.adapter.notifyDataSetChanged();
							MeasureChildTabulationFragment.data_list.setSelection(100000);

							MeasureFragment.now_tem.setText(n.format(tem1) + "℃/" + n.format(ou1) + "℉");
							MeasureFragment.now_hum.setText(n.format(hum1) + "%");
							MeasureFragment.now_dew.setText(n.format(dew1) + "℃");
							MeasureFragment.now_shi.setText(n.format(bool1) + "℃");
							// Writes labels for indices counter to counter + 9 at one second steps
							// from now; a later packet rewrites from its own index, so each past
							// index keeps the time of the packet plotted there.
							for (int i = MeasureChildTemFragment.counter; i < MeasureChildTemFragment.counter + 10; i++) {
								String xtime = formatter.format(new Date(x));
								MeasureChildTemFragment.mRenderer.addXTextLabel(i, xtime);
								MeasureChildHumFragment.mRenderer.addXTextLabel(i, xtime);
								MeasureChildDewFragment.mRenderer.addXTextLabel(i, xtime);
								MeasureChildBoolFragment.mRenderer.addXTextLabel(i, xtime);
								MeasureChildHuaFragment.mRenderer.addXTextLabel(i, xtime);

								x += 1000L;
							}
							// Once counter passes xCount the view shows the last xCount + 1
							// points: with xCount 6 and counter 10 the range is 4 to 10; before
							// that it is fixed at 0 to xCount.
							if (MeasureChildTemFragment.counter > xCount) {
								MeasureChildTemFragment.mRenderer.setXAxisMin(MeasureChildTemFragment.counter - xCount);
								MeasureChildTemFragment.mRenderer.setXAxisMax(MeasureChildTemFragment.counter);
								MeasureChildHumFragment.mRenderer.setXAxisMin(MeasureChildTemFragment.counter - xCount);
								MeasureChildHumFragment.mRenderer.setXAxisMax(MeasureChildTemFragment.counter);
								MeasureChildDewFragment.mRenderer.setXAxisMin(MeasureChildTemFragment.counter - xCount);
								MeasureChildDewFragment.mRenderer.setXAxisMax(MeasureChildTemFragment.counter);
								MeasureChildBoolFragment.mRenderer.setXAxisMin(MeasureChildTemFragment.counter - xCount);
								MeasureChildBoolFragment.mRenderer.setXAxisMax(MeasureChildTemFragment.counter);
								MeasureChildHuaFragment.mRenderer.setXAxisMin(MeasureChildTemFragment.counter - xCount);
								MeasureChildHuaFragment.mRenderer.setXAxisMax(MeasureChildTemFragment.counter);
							} else {
								MeasureChildTemFragment.mRenderer.setXAxisMin(0);
								MeasureChildTemFragment.mRenderer.setXAxisMax(xCount);
								MeasureChildHumFragment.mRenderer.setXAxisMin(0);
								MeasureChildHumFragment.mRenderer.setXAxisMax(xCount);
								MeasureChildDewFragment.mRenderer.setXAxisMin(0);
								MeasureChildDewFragment.mRenderer.setXAxisMax(xCount);
								MeasureChildBoolFragment.mRenderer.setXAxisMin(0);
								MeasureChildBoolFragment.mRenderer.setXAxisMax(xCount);
								MeasureChildHuaFragment.mRenderer.setXAxisMin(0);
								MeasureChildHuaFragment.mRenderer.setXAxisMax(xCount);
							}
							// Panning is limited to one step beyond the plotted range on each side
							// of the x axis.
							MeasureChildTemFragment.mRenderer.setPanLimits(new double[]{-1, MeasureChildTemFragment.counter + 1, 0, 0});
							MeasureChildHumFragment.mRenderer.setPanLimits(new double[]{-1, MeasureChildTemFragment.counter + 1, 0, 0});
							MeasureChildDewFragment.mRenderer.setPanLimits(new double[]{-1, MeasureChildTemFragment.counter + 1, 0, 0});
							MeasureChildBoolFragment.mRenderer.setPanLimits(new double[]{-1, MeasureChildTemFragment.counter + 1, 0, 0});
							MeasureChildHuaFragment.mRenderer.setPanLimits(new double[]{-1, MeasureChildTemFragment.counter + 1, 0, 0});

							// 添加到数据数据系列实例
							MeasureChildTemFragment.seriestem.add(MeasureChildTemFragment.counter, tem1);
							MeasureChildHumFragment.serieshum.add(MeasureChildTemFragment.counter, hum1);
							MeasureChildDewFragment.seriesdew.add(MeasureChildTemFragment.counter, dew1);
							MeasureChildBoolFragment.seriesbool.add(MeasureChildTemFragment.counter, bool1);
							MeasureChildHuaFragment.seriesou.add(MeasureChildTemFragment.counter, ou1);

							// Y ranges follow each series' own minimum and maximum after the new
							// point, padded by 10 for Celsius and by 1 for the others.
							MeasureChildTemFragment.mRenderer.setYAxisMin(MeasureChildTemFragment.seriestem.getMinY() - 10);
							MeasureChildTemFragment.mRenderer.setYAxisMax(MeasureChildTemFragment.seriestem.getMaxY() + 10);
							MeasureChildTemFragment.mRenderer.setChartTitle("Degree Celsius:" + n.format(tem1) + "℃");
							MeasureChildHumFragment.mRenderer.setYAxisMin(MeasureChildHumFragment.serieshum.getMinY() - 1);
							MeasureChildHumFragment.mRenderer.setYAxisMax(MeasureChildHumFragment.serieshum.getMaxY() + 1);
							MeasureChildHumFragment.mRenderer.setChartTitle("Humidity:" + n.format(hum1) + "%");
							MeasureChildDewFragment.mRenderer.setYAxisMin(MeasureChildDewFragment.seriesdew.getMinY() - 1);
							MeasureChildDewFragment.mRenderer.setYAxisMax(MeasureChildDewFragment.seriesdew.getMaxY() + 1);
							MeasureChildDewFragment.mRenderer.setChartTitle("Dew-point temperature:" + n.format(dew1) + "℃");
							MeasureChildBoolFragment.mRenderer.setYAxisMin(MeasureChildBoolFragment.seriesbool.getMinY() - 1);
							MeasureChildBoolFragment.mRenderer.setYAxisMax(MeasureChildBoolFragment.seriesbool.getMaxY() + 1);
							MeasureChildBoolFragment.mRenderer.setChartTitle("Wet bulb temperature:" + n.format(bool1) + "℃");
							MeasureChildHuaFragment.mRenderer.setYAxisMin(MeasureChildHuaFragment.seriesou.getMinY() - 1);
							MeasureChildHuaFragment.mRenderer.setYAxisMax(MeasureChildHuaFragment.seriesou.getMaxY() + 1);
							MeasureChildHuaFragment.mRenderer.setChartTitle("Fahrenheit degree:" + n.format(ou1) + "℉");
							MeasureChildTemFragment.mChartView.repaint();
							MeasureChildHumFragment.mChartView.repaint();
							MeasureChildDewFragment.mChartView.repaint();
							MeasureChildBoolFragment.mChartView.repaint();
							MeasureChildHuaFragment.mChartView.repaint();
							// The counter is increased last, so every series, label and axis
							// update for this packet uses the same x index.
							MeasureChildTemFragment.counter++;
						}
					}
				}
			}
		}
	};

	/**
	 * Converts old-format bytes as eight-byte records, t / 8 of them, so a trailing partial record
	 * is dropped; rows are labelled from 1, and t returns to 0 so the next download starts at the
	 * buffer start.
	 */
	public static void sendSave() {
		if (t != 0) {
			for (int i = 0; i < t / 8; i++) {
				// Offsets within each record: temperature 0-1, dew point 2-3, wet bulb 4-5,
				// humidity 6-7, all signed tenths.
				Short tem = (short) (((receive[i * 8 + 0] & 0xff) << 8) | (receive[i * 8 + 1] & 0xff));
				Short hum = (short) (((receive[i * 8 + 6] & 0xff) << 8) | (receive[i * 8 + 7] & 0xff));
				Short dew = (short) (((receive[i * 8 + 2] & 0xff) << 8) | (receive[i * 8 + 3] & 0xff));
				Short bool = (short) (((receive[i * 8 + 4] & 0xff) << 8) | (receive[i * 8 + 5] & 0xff));
				double tem1 = tem * 0.1;
				double hum1 = hum * 0.1;
				double dew1 = dew * 0.1;
				double bool1 = bool * 0.1;
				double ou1 = tem1 * 1.8 + 32;
				NumberFormat n = NumberFormat.getNumberInstance();
				n.setMaximumFractionDigits(1);
				MeterDate meterDate = new MeterDate(String.valueOf(i + 1), tem1, hum1, dew1, bool1, ou1);
				SaveFileActivity.saveDates.add(meterDate);
			}
			t = 0;
		}
	}

	/**
	 * Converts new-format bytes as four-byte records of temperature then humidity, starting at
	 * index 1 so the leading block is skipped: t = 404 gives rows 1 to 100.
	 */
	public static void newParamterMSG() { //新协议处理数据流
		if (t != 0) {
			for (int i = 1; i < t / 4; i++) {
				Short tem = (short) (((receive[i * 4 + 0] & 0xff) << 8) | (receive[i * 4 + 1] & 0xff));
				Short hum = (short) (((receive[i * 4 + 2] & 0xff) << 8) | (receive[i * 4 + 3] & 0xff));
				double tem1 = tem * 0.1;
				double hum1 = hum * 0.1;
				double dew1 = DewBoolUnit.CalculateDP(hum, tem) * 0.1;
				double bool1 = DewBoolUnit.CalculateWB(hum, tem) * 0.1;
				double ou1 = tem1 * 1.8 + 32;
				NumberFormat n = NumberFormat.getNumberInstance();
				n.setMaximumFractionDigits(1);
				MeterDate meterDate = new MeterDate(String.valueOf(i), tem1, hum1, dew1, bool1, ou1);
				SaveFileActivity.saveDates.add(meterDate);
			}
			t = 0;
		}
	}

	/**
	 * 蓝牙广播过滤器
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		// The four action strings must match those compared in mGattUpdateReceiver, or the
		// matching branch never runs.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	/**
	 * 连接Service
	 */
	ServiceConnection conn = new ServiceConnection() {
		// Losing the service clears the static reference and the timing fields.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLEService = null;
			endTime = 0;
			startTime = 0;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service instance comes from its LocalBinder; the activity closes if
			// initBluetoothParam returns false.
			mBluetoothLEService = ((BluetoothLEService.LocalBinder) service).getService();
			if (false == mBluetoothLEService.initBluetoothParam()) {
				finish();
			}
			if (mBluetoothLEService == null) {
				finish();
			}
		}
	};

	/**
	 * Only a second back press within 2000 ms reaches super; the first press and every other key
	 * return true and are consumed.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, getResources().getString(R.string.Doubleclickexitprogram), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {   //退出程序开始
				// Before exiting while connected: cancel the MeasureFragment timers, reset the
				// chart counter, write the ten-byte command and pause 100 ms before the activity
				// is closed.
				if (connect) {
					if (null != MeasureFragment.task) {
						MeasureFragment.task.cancel();
						MeasureFragment.task = null;
					}
					if (null != MeasureFragment.timer) {
						MeasureFragment.timer.cancel();
						MeasureFragment.timer = null;
					}
					MeasureChildTemFragment.counter = 0;
					byte[] value = new byte[10];
					for (int i = 0; i < 1; i++) {
						value[0] = 0x3B; //;
						value[1] = 0x30; //0
						value[2] = 0x30; //0
						value[3] = 0x30; //0
						value[4] = 0x30; //0
						value[5] = 0x30; //0
						value[6] = 0x30; //0
						value[7] = 0x30; //0
						value[8] = 0x30; //0
						value[9] = 0x30; //0
					}
					if (mWriteChatacteristic != null) {
						mWriteChatacteristic.setValue(value);
						mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						mBluetoothLEService.writeCharacteristic(mWriteChatacteristic);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return super.onKeyDown(keyCode, event);
			}   //退出程序结束
		}
		return true;

	}

	/**
	 * Defaults are written only for missing preference keys and committed at once, so period can
	 * be parsed from "appperiod" right after.
	 */
	private void initPager() {
		resources = getResources();
		config = resources.getConfiguration();
		dm = resources.getDisplayMetrics();
		sp = getSharedPreferences("MeterMate", Context.MODE_PRIVATE);
		editor = sp.edit();
		if (sp.getString("period", null) == null) {
			editor.putString("period", "1");
		}
		if (sp.getString("appperiod", null) == null) {
			editor.putString("appperiod", "1");
		}
		if (sp.getString("autoshuttime", null) == null) {
			editor.putString("autoshuttime", "10");
		}
		if (sp.getString("alarm", null) == null) {
			editor.putString("alarm", "0");
		}
		if (sp.getString("unit", null) == null) {
			editor.putString("unit", "00");
		}
		if (sp.getBoolean("autoswitch", false) == false) {
			editor.putBoolean("autoswitch", false);
		}
		editor.commit();
		period = Integer.valueOf(sp.getString("appperiod", null));
		start = (Button) findViewById(R.id.start);
		menu = (ImageView) findViewById(R.id.menu_bar);
		// A new popup is built on each tap, bound to onClickListener, which dismisses it on any
		// item.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopupWindow = new MenuPopupWindow(MainActivity.this, onClickListener);
				menuPopupWindow.showAsDropDown(v);
			}
		});
		bar_title = (TextView) findViewById(R.id.bar_title);

		mainTab = (LinearLayout) findViewById(R.id.main_tab);
		for (int i = 0; i < bt_menu.length; i++) {
			bt_ll_menu[i] = (LinearLayout) findViewById(bt_ll_menu_id[i]);
			bt_menu[i] = (ImageView) findViewById(bt_menu_id[i]);
			bt_tv_menu[i] = (TextView) findViewById(bt_tv_menu_id[i]);
			bt_ll_menu[i].setOnClickListener(this);
		}
		// 按下测量
		bt_menu[0].setImageResource(select_on[0]);
		bt_tv_menu[0].setTextColor(getResources().getColor(R.color.green));

		fragments = new ArrayList<>();
		pager = (MyViewPager) findViewById(R.id.pager);
		// With two pages, an offscreen limit of 2 keeps both fragments created while either is
		// shown.
		pager.setOffscreenPageLimit(2);
		pagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);

		// Fragments are added after the adapter is set, so notifyDataSetChanged is needed for the
		// pager to show them.
		fragments.add(new MeasureFragment());
		fragments.add(new AccessFragment());
		pagerAdapter.notifyDataSetChanged();

	}

	/**
	 * Needs initPager to have set pager first.
	 */
	public static void setCurrentPage(int pageIndex) {
		pager.setCurrentItem(pageIndex);
	}

	/**
	 * Sets the title and page, then resets both tabs to their off look and turns on only the
	 * tapped one.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ll_menu_1:
				bar_title.setText(getResources().getString(R.string.measure));
				setCurrentPage(0);
				break;
			case R.id.ll_menu_2:
				bar_title.setText(getResources().getString(R.string.document));
				setCurrentPage(1);
				break;
		}

		for (int i = 0; i < bt_ll_menu.length; i++) {
			bt_menu[i].setImageResource(select_off[i]);
			bt_tv_menu[i].setTextColor(getResources().getColor(R.color.white));

			if (v.getId() == bt_ll_menu_id[i]) {
				bt_tv_menu[i].setTextColor(getResources().getColor(R.color.selector_radio_txt));
				bt_menu[i].setImageResource(select_on[i]);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onClick(View view) {
			// The popup is dismissed first, whatever item was tapped.
			menuPopupWindow.dismiss();
			switch (view.getId()) {
				case R.id.newold:
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					String i;
					if (new_or_old == 1) {
						i = getResources().getString(R.string.areyousureyoutoswitchtoaoldvrsion);
					} else {
						i = getResources().getString(R.string.areyousureyoutoswitchtoanewversion);
					}
					builder.setMessage(i).setNegativeButton(getResources().getString(R.string.cancel), null).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Flips the layout between 1 and 2 and updates the popup label; the
							// next service discovery still recomputes new_or_old from the service
							// count.
							if (new_or_old == 1) {
								Log.e("TAG", "onClick:88888888 " + new_or_old);
								MenuPopupWindow.new_old.setText(getResources().getString(R.string.old_version));
								Log.e("TAG", "onClick: " + MenuPopupWindow.new_old.getText());
								new_or_old = 2;
							} else {
								Log.e("TAG", "onClick:7777 " + new_or_old);
								MenuPopupWindow.new_old.setText(getResources().getString(R.string.new_version));
								new_or_old = 1;
							}
							MeasureChildTemFragment.counter = 0;
							//点击确认退出连接 开始
							if (connect) {
								if (null != MeasureFragment.task) {
									MeasureFragment.task.cancel();
									MeasureFragment.task = null;
								}
								if (null != MeasureFragment.timer) {
									MeasureFragment.timer.cancel();
									MeasureFragment.timer = null;
								}
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								byte[] value = {0x3B, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
								if (mWriteChatacteristic != null) {
									mWriteChatacteristic.setValue(value);
									mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
									mBluetoothLEService.writeCharacteristic(mWriteChatacteristic);
								}
								mBluetoothLEService.disConnectBle();
								charas.clear();
							}
							//点击确认退出连接 结束
							Intent intent = new Intent(MainActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}).setTitle(getResources().getString(R.string.prompt)).show();
					break;
				case R.id.setting_menu:
					// Settings open only with a live connection; otherwise a prompt is shown.
					if (connect) {
						startActivity(new Intent(MainActivity.this, MoreActivity.class));
					} else {
						Toast.makeText(MainActivity.this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unbinds and unregisters first, then resets the timing fields, cancels timers when
		// connected and, for the old format, writes the ten-byte command.
		super.onDestroy();
		unbindService(conn);
		unregisterReceiver(mGattUpdateReceiver);
		endTime = 0;
		startTime = 0;
		Log.e("TAG", "onDestroy:5656565656 ");
		if (connect) {
			if (null != MeasureFragment.task) {
				MeasureFragment.task.cancel();
				MeasureFragment.task = null;
			}
			if (null != MeasureFragment.timer) {
				MeasureFragment.timer.cancel();
				MeasureFragment.timer = null;
			}
		}
		if (connect && isNewAgreement != 1) {
			byte[] value = {0x3B, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
			if (mWriteChatacteristic != null) {
				mWriteChatacteristic.setValue(value);
				mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mBluetoothLEService.writeCharacteristic(mWriteChatacteristic);
			}
		}
		// Clears all five chart series and repaints them, resetting the shared x counter to 0.
		MeasureChildTabulationFragment.adapter.notifyDataSetChanged();
		MeasureChildTemFragment.counter = 0;
		MeasureChildTemFragment.seriestem.clear();
		MeasureChildTemFragment.mChartView.repaint();
		MeasureChildHumFragment.serieshum.clear();
		MeasureChildHumFragment.mChartView.repaint();
		MeasureChildDewFragment.seriesdew.clear();
		MeasureChildDewFragment.mChartView.repaint();
		MeasureChildBoolFragment.seriesbool.clear();
		MeasureChildBoolFragment.mChartView.repaint();
		MeasureChildHuaFragment.seriesou.clear();
		MeasureChildHuaFragment.mChartView.repaint();
	}

	/**
	 * Background task that repeats characteristic discovery and selection until a write
	 * characteristic exists, then waits two seconds.
	 */
	class NotifyThread extends AsyncTask<String, String, String> {

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		protected String doInBackground(String... strings) {
			try {
				while (mWriteChatacteristic == null) {
					characteristics = getCharacteristic();
					setNotifyReceive(characteristics);
				}
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			if (connect) {
				Log.e("successful", "connectting success");
			}

			super.onPostExecute(s);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	/**
	 * On API 23 and above, storage write and coarse location are each requested separately, with
	 * request code 1, only when not yet granted.
	 */
	private void addPermissin1() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				}
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {

				}
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			}

		}
	}
}
