package universal.technology.tool.xcallerscreen.other;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * The SIM state of the phone's slots (slot 0 is SIM 1, slot 1 is SIM 2), read from the
 * TelephonyManager each time getInstance is called.
 */
public final class TelephonyInfo {

	private final Context context;
	private final TelephonyManager telephonyManager;
	private final boolean isDualSIM;
	private final boolean isSIM1Ready;
	private final boolean isSIM2Ready;

	private TelephonyInfo(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		int slots = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? telephonyManager.getPhoneCount() : 1;
		isDualSIM = slots > 1;
		isSIM1Ready = getSimState(0) == TelephonyManager.SIM_STATE_READY;
		isSIM2Ready = isDualSIM && getSimState(1) == TelephonyManager.SIM_STATE_READY;
	}

	public static TelephonyInfo getInstance(Context context) {
		return new TelephonyInfo(context);
	}

	private int getSimState(int slot) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return telephonyManager.getSimState(slot);
		}
		return slot == 0 ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
	}

	/**
	 * The subscriber id (IMSI) of the SIM in the slot, or null when the slot holds no active SIM
	 * or the phone does not give it to this app.
	 */
	private String getImsi(int slot) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				SubscriptionInfo info = SubscriptionManager.from(context)
						.getActiveSubscriptionInfoForSimSlotIndex(slot);
				if (info == null) {
					return null;
				}
				return telephonyManager.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
			}
			return slot == 0 ? telephonyManager.getSubscriberId() : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getImsiSIM1() {
		return getImsi(0);
	}

	public String getImsiSIM2() {
		return isDualSIM ? getImsi(1) : null;
	}

	public boolean isSIM1Ready() {
		return isSIM1Ready;
	}

	public boolean isSIM2Ready() {
		return isSIM2Ready;
	}

	public boolean isDualSIM() {
		return isDualSIM;
	}
}
