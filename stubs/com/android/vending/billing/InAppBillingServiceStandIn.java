// Stand-in for the Play Store app's billing service, which BillingClient binds to over IPC
// (action com.android.vending.billing.InAppBillingService.BIND in package com.android.vending).
// It answers every request with "nothing bought, nothing for sale": the remove-ads purchase stays unpaid.
// Nothing registers it in the app; a Robolectric test registers it with the package manager and bindService.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzg;

import java.util.ArrayList;

public class InAppBillingServiceStandIn extends Service {

    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private final Store store = new Store();

    @Override
    public IBinder onBind(Intent intent) {
        return store;
    }

    /** The binder the client reaches: billing library 5.1.0's IInAppBillingService (obfuscated zze). */
    public static class Store extends Binder implements zze {

        public Store() {
            // The client takes a local IInAppBillingService from queryLocalInterface instead of a proxy.
            attachInterface(this, "com.android.vending.billing.IInAppBillingService");
        }

        /** RESPONSE_CODE OK with empty purchase and product lists. */
        private static Bundle nothing() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putString("DEBUG_MESSAGE", "");
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>());
            return bundle;
        }

        @Override public IBinder asBinder() { return this; }
        // isBillingSupported and the other calls answering a response code: OK
        @Override public int zza(int apiVersion, String packageName, String type) { return 0; }
        @Override public int zzr(int apiVersion, String packageName, String purchaseToken) { return 0; }
        @Override public int zzc(int apiVersion, String packageName, String type, Bundle extraParams) { return 0; }
        // purchases, product details and the rest: nothing
        @Override public Bundle zzd(int a, String b, String c, Bundle d) { return nothing(); }
        @Override public Bundle zze(int a, String b, String c, Bundle d) { return nothing(); }
        @Override public Bundle zzf(int a, String b, String c, String d, String e) { return nothing(); }
        @Override public Bundle zzg(int a, String b, String c, String d, String e, Bundle f) { return nothing(); }
        @Override public Bundle zzh(int a, String b, String c, String d, Bundle e) { return nothing(); }
        @Override public Bundle zzi(int a, String b, String c, String d) { return nothing(); }
        @Override public Bundle zzj(int a, String b, String c, String d, Bundle e) { return nothing(); }
        @Override public Bundle zzk(int a, String b, String c, Bundle d) { return nothing(); }
        @Override public Bundle zzl(int a, String b, String c, Bundle d, Bundle e) { return nothing(); }
        @Override public Bundle zzm(int a, String b, String c, String d, Bundle e) { return nothing(); }
        @Override public void zzn(int a, String b, Bundle c, zzg callback) throws android.os.RemoteException {
            callback.zza(nothing());
        }
    }
}
