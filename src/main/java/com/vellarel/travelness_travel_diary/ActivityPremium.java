/*
 * Runs the in-app purchase screen: it lists the purchasable packs with their store prices, marks
 * the ones already owned and starts the purchase flow for the one tapped. onCreate binds the item
 * and price views and creates the billing client. Each onResume either starts a connection or,
 * once billing is ready and no prices are cached, calls refreshSkuDetails, which asks for prices
 * of unowned keys and writes them through setSkuTitleAndPrice. purchase(View) fetches a buy intent
 * and opens ProxyBillingActivity. Results come back in onPurchasesUpdated, which stores a
 * semicolon-separated record per new SKU in AppSettings and redraws the owned icons. The static
 * flags firstRun and promoEligible are shared by all instances and by PromoCheckTask, and the
 * static checkPremium re-syncs stored purchases from any Context.
 */
package com.vellarel.travelness_travel_diary;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import app.ui.MessageDialogFragment;
import app.ui.DiaryDatabase;
import app.ui.MediaActivity;
import app.ui.PremiumBackListener;
import app.ui.PremiumBillingListener;
import app.ui.PremiumCounterClick;
import app.ui.PremiumRestoreClickListener;
import app.ui.PremiumTagLongClick;
import app.ui.PurchaseConsumeLongClick;
import app.util.AppSettings;
import app.util.DateAndTextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingHelper;
import com.android.billingclient.api.GetBuyIntentExtraParamsTask;
import com.android.billingclient.api.GetBuyIntentTask;
import com.android.billingclient.api.GetBuyIntentToReplaceSkusTask;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QuerySkuDetailsTask;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.SkuDetailsTimeoutReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ActivityPremium extends MediaActivity implements PurchasesUpdatedListener {
  public View mediaView;
  public View packView;
  public View loveView;
  public View sectionsView;
  public View shareView;
  public View onlinePicsView;
  public View mosaicsView;
  public View textStylesView;
  public View mediaFilesView;
  public View searchView;
  public View minipackMediaView;
  public View minipackNotecustomView;
  public View warningView;
  public TextView mediaPriceView;
  public TextView packPriceView;
  public TextView lovePriceView;
  public TextView sectionsPriceView;
  public TextView sharePriceView;
  public TextView onlinePicsPriceView;
  public TextView mosaicsPriceView;
  public TextView textStylesPriceView;
  public TextView mediaFilesPriceView;
  public TextView searchPriceView;
  public TextView minipackMediaPriceView;
  public TextView minipackNotecustomPriceView;

  public BillingClient billingClient;
  /**
   * Self reference used where `this` would mean an anonymous Runnable or listener, and passed to
   * the static tasks.
   */
  public ActivityPremium activity = this;
  /**
   * Gates purchase() and decides whether onResume opens a connection or only re-queries prices;
   * nothing in this class sets it.
   */
  public boolean billingReady = false;
  /**
   * Rebuilt by every refreshSkuDetails call from the keys not yet purchased.
   */
  public List<String> skuIds = new ArrayList<>();
  /**
   * SKU to store details, filled only from successful price responses and never cleared here;
   * purchase() does nothing for a SKU that has no entry.
   */
  public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
  public SkuDetailsParams skuQueryParams = new SkuDetailsParams();
  /**
   * Counts response code 1 results that arrive while the screen is visible; only the second and
   * third produce a toast.
   */
  public int errorCount = 0;
  /**
   * True when the launching intent carried a FROM_DIALOG extra; only the key's presence is
   * checked, not its value.
   */
  public boolean fromDialog = false;
  public int retryCount = 0;
  public int tapCount = 0;
  /**
   * Static, so it survives across instances: the promo check runs on each new instance until one
   * PromoCheckTask finishes with its activity still alive.
   */
  public static boolean firstRun = true;
  /**
   * Static result of the promo check, reused by later instances instead of querying the database
   * again.
   */
  public static boolean promoEligible = false;
  public View promoMsgView;
  public boolean showPromoHints = true;
  public boolean wasConnected = false;
  /**
   * Starts true and stays true until the first onResume; error toasts in onPurchasesUpdated are
   * suppressed while it is true.
   */
  public boolean paused =  true;
  /**
   * Makes the typeface and promo work in onResume run once per instance rather than on every
   * resume.
   */
  public boolean needsTypefaces = true;

  @Override
  public void onBackPressed() {
    // When opened from a dialog the screen closes itself directly instead of using the default
    // back handling.
    if (fromDialog) {
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    // The shared header layout holds a stub that is replaced by the premium body, so the ids below
    // exist only after inflate().
    setContentView(R.layout.activity_with_text_header);
    ViewStub stub = findViewById(R.id.body_stub);
    stub.setLayoutResource(R.layout.activity_premium);
    stub.inflate();

    // Extras are read only on a fresh start; on recreation fromDialog keeps its default.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      if (intent != null && intent.getExtras() != null) {
        fromDialog = intent.getExtras().containsKey("FROM_DIALOG");
      }
    }
    updateScreenMetrics();
    // In portrait the header shows the screen title, so the in-body title is hidden and the header
    // button acts as back.
    if (isPortrait) {
      TextView titleView = findViewById(R.id.headerTitle);
      if (titleView != null) {
        titleView.setText(R.string.config_premium);
        findViewById(R.id.premium_title).setVisibility(View.GONE);
        findViewById(R.id.icon_header_button).setOnClickListener(new PremiumBackListener(this));
      }
    }

    warningView = findViewById(R.id.premium_warning);
    mediaView = findViewById(R.id.premium_media);
    mosaicsView = findViewById(R.id.premium_mosaics);
    shareView = findViewById(R.id.premium_share);
    searchView = findViewById(R.id.premium_search);
    packView = findViewById(R.id.premium_pack);
    loveView = findViewById(R.id.premium_love);
    sectionsView = findViewById(R.id.premium_sections);
    onlinePicsView = findViewById(R.id.premium_online_pics);
    textStylesView = findViewById(R.id.premium_text_styles);
    mediaFilesView = findViewById(R.id.premium_media_files);
    minipackMediaView = findViewById(R.id.premium_minipack_media);
    minipackNotecustomView = findViewById(R.id.premium_minipack_notecustom);

    mediaPriceView = findViewById(R.id.premium_price_media);
    sharePriceView = findViewById(R.id.premium_price_share);
    mosaicsPriceView = findViewById(R.id.premium_price_mosaics);
    searchPriceView = findViewById(R.id.premium_price_search);
    lovePriceView = findViewById(R.id.premium_price_love);
    packPriceView = findViewById(R.id.premium_price_pack);
    sectionsPriceView = findViewById(R.id.premium_price_sections);
    onlinePicsPriceView = findViewById(R.id.premium_price_online_pics);
    textStylesPriceView = findViewById(R.id.premium_price_text_styles);
    mediaFilesPriceView = findViewById(R.id.premium_price_media_files);
    minipackMediaPriceView = findViewById(R.id.premium_price_minipack_media);
    minipackNotecustomPriceView = findViewById(R.id.premium_price_minipack_notecustom);

    // One listener instance serves every item view.
    PremiumTagLongClick longClickListener = new PremiumTagLongClick(this);
    mediaView.setOnLongClickListener(longClickListener);
    mosaicsView.setOnLongClickListener(longClickListener);
    shareView.setOnLongClickListener(longClickListener);
    searchView.setOnLongClickListener(longClickListener);
    packView.setOnLongClickListener(longClickListener);
    loveView.setOnLongClickListener(longClickListener);
    sectionsView.setOnLongClickListener(longClickListener);
    onlinePicsView.setOnLongClickListener(longClickListener);
    textStylesView.setOnLongClickListener(longClickListener);
    mediaFilesView.setOnLongClickListener(longClickListener);
    minipackMediaView.setOnLongClickListener(longClickListener);
    minipackNotecustomView.setOnLongClickListener(longClickListener);

    // Owners of the old pack see its entry as well, and both pack titles get version suffixes so
    // the two can be told apart.
    if (AppSettings.hasPack1) {
      View packOldView = findViewById(R.id.premium_pack_old);
      packOldView.setVisibility(View.VISIBLE);
      packOldView.setOnLongClickListener(longClickListener);
      String title = getString(R.string.premium_title_pack) + " (v1.0)";
      TextView titleView = findViewById(R.id.premium_title_pack_old);
      titleView.setText(title);
      TextView v = findViewById(R.id.premium_description_pack_old);
      v.setText(R.string.premium_description_pack1);
      title = getString(R.string.premium_title_pack) + " (v1.2)";
      titleView = findViewById(R.id.premium_title_pack);
      titleView.setText(title);
    }

    View premiumView = findViewById(R.id.premium_title);
    // The screen title carries a click counter and a long-click consume action, both handled by
    // the listener classes.
    premiumView.setOnClickListener(new PremiumCounterClick(this));
    premiumView.setOnLongClickListener(new PurchaseConsumeLongClick(this));

    // Below API 23 the text-styles description is swapped for a warning string.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      View textStylesDescription = findViewById(R.id.premium_description_text_styles);
      ((TextView) textStylesDescription).setText(R.string.premium_description_text_styles_warning);
    }

    // Icons are drawn from stored purchase state before any store response arrives.
    updateOwnedIcons();

    promoMsgView = findViewById(R.id.promo_msg);

    View restoreView = findViewById(R.id.restore_pruchases_info);
    restoreView.setOnClickListener(new PremiumRestoreClickListener(this));

    // The client is only created here; it is connected from onResume.
    billingClient = new BillingClientImpl(this, 0, 0, this);// purchase updates are delivered to this activity
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;

    // Until billing is ready every resume starts a new connection attempt; once ready, prices are
    // queried again only when none were cached.
    if (!billingReady) {
      billingClient.startConnection(new PremiumBillingListener(this));
    } else if (skuDetailsMap.isEmpty()) {
      refreshSkuDetails();
    }

    if (needsTypefaces) {
      needsTypefaces = false;
      // Posted to the main looper 100 ms later, so it runs after onResume returns; it sets two
      // fixed typefaces at once, and the background task may then replace them with
      // locale-specific ones.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          TextView descriptionView = findViewById(R.id.premium_description_text_styles);
          descriptionView.setTypeface(DateAndTextUtils.loadTypeface(activity, "4"));
          TextView titleView = findViewById(R.id.premium_title_text_styles);
          titleView.setTypeface(DateAndTextUtils.loadTypeface(activity, "3"));

          TypefaceLoadTask loadTask = new TypefaceLoadTask(activity);
          loadTask.execute();
        }
      }, 100);

      // The first instance computes eligibility in the background; later instances reuse the
      // static result and can also hide the message again.
      if (firstRun) {
        PromoCheckTask promoCheckTask = new PromoCheckTask(activity);
        promoCheckTask.execute();
      } else {
        if (promoEligible) {
          promoMsgView.setVisibility(View.VISIBLE);
        } else {
          promoMsgView.setVisibility(View.GONE);
        }
      }
    }
  }

  public void refreshSkuDetails() {
    // Only unowned keys are queried: if two of AppSettings.packKeys are already purchased, their
    // price views get no price and the remaining keys are sent.
    skuIds.clear();
    for (String key: AppSettings.packKeys) {
      if (!AppSettings.isPurchased(key)) {
        skuIds.add(key);
      }
    }
    // A copy is passed, so the next refresh clearing skuIds cannot change a query that is still
    // running.
    skuQueryParams.skusList = new ArrayList<>(skuIds);
    skuQueryParams.skuType = "inapp";

    String skuType = skuQueryParams.skuType;
    List<String> skuList = skuQueryParams.skusList;
    SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        // Only a response of 0 is handled; the -1 and 5 calls below pass a null list, which this
        // check keeps from being iterated.
        if (responseCode == 0) {
          for (SkuDetails skuDetails: skuDetailsList) {
            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            // The price text comes straight from the item's JSON "price" field; SKUs that
            // setSkuTitleAndPrice does not know are cached but not shown.
            setSkuTitleAndPrice(skuDetails.getSku(), skuDetails.parsedJson.optString("price"));
          }
        }
      }
    };

    // asynchronous price query of the items not purchased yet
    BillingClientImpl client = (BillingClientImpl) billingClient;
    // Checks run in the order the billing library uses: not ready gives -1, then a bad type or
    // list gives 5. Since the type is always "inapp" and the list is never null here, only the
    // readiness check can fail.
    if (!client.isReady()) {
      listener.onSkuDetailsResponse(-1, null);
    } else if (TextUtils.isEmpty(skuType)) {
      BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
      listener.onSkuDetailsResponse(5, null);
    } else if (skuList == null) {
      BillingHelper.logWarn("BillingClient", "Please fix the input params. The list of SKUs can't be empty.");
      listener.onSkuDetailsResponse(5, null);
    } else {
      // Runs the query off the UI thread with a 30000 ms limit; the timeout report gets the same
      // listener, so a timeout also ends in onSkuDetailsResponse.
      client.executeAsync(new QuerySkuDetailsTask(client, skuType, skuList, listener), 30000L, new SkuDetailsTimeoutReport(client, listener));
    }
  }

  @Override
  public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
    // A 0 code with a null list is not treated as success; it falls through to the generic error
    // toast below when the screen is visible.
    if (responseCode == 0 && purchases != null) {
      boolean supported = false;
      for (Purchase purchase: purchases) {
        String sku = purchase.getSku();
        // SKUs already stored are skipped, so a repeated update never overwrites an existing
        // record.
        if (!AppSettings.isPurchased(sku)) {
          // Record layout is sku;orderId;purchaseTime;token;signature; with a trailing separator;
          // copyOrder relies on orderId and purchaseTime being fields 1 and 2.
          StringBuilder data = new StringBuilder().append(sku).append(";");

          data.append(purchase.getOrderId()).append(";")
            .append(purchase.getPurchaseTime()).append(";")
            .append(purchase.getPurchaseToken()).append(";");
          data.append(purchase.getSignature()).append(";");
          AppSettings.savePackValue(activity, sku, data.toString());
          // Reassigned for each newly stored SKU, so it reflects only the last one: a new support
          // purchase followed by another new SKU in the same list leaves it false and shows no
          // thank-you dialog.
          supported = sku.equals("d_ts_support");
        }
      }
      updateOwnedIcons();

      // The rating date is shifted by (0, 2, 0) from today and persisted after every successful
      // update, even when all SKUs were already stored.
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      AppSettings.rateDate = DateAndTextUtils.shiftDateKeyFrom(0, 2, 0);
      editor.putInt("rateDate", AppSettings.rateDate);
      editor.apply();

      if (supported) {
        // The dialog is shown 200 ms later and only while the activity is not finishing; an
        // IllegalStateException from showing after state was saved is swallowed so the purchase
        // still counts.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            FragmentManager fm = getSupportFragmentManager();
            if (!activity.isFinishing() && fm != null) {
              try {
                MessageDialogFragment dialog = new MessageDialogFragment();
                dialog.titleResId = R.string.thankyou;
                dialog.messageResId = R.string.thankyou_message;
                dialog.setIconResId(R.drawable.ic_heart);
                dialog.show(fm, "DialogComment");
              } catch (IllegalStateException e) {
              }
            }
          }
        }, 200);
      }
    } else if (!paused && responseCode == 1) {
      errorCount++;
      if (errorCount == 2) {
        Toast.makeText(activity, ":-(", Toast.LENGTH_SHORT).show();
      } else if (errorCount == 3) {
        Toast.makeText(activity, ":,-(", Toast.LENGTH_SHORT).show();
      }
    } else if (!paused) {
      Toast.makeText(activity, R.string.billy_purchase_error, Toast.LENGTH_SHORT).show();
    }
  }

  public void purchase(View v) {
    // The item view's tag holds its SKU string.
    String sku = (String) v.getTag();
    SkuDetails skuDetails = null;
    boolean isReady = false;
    // Without a ready client and cached details for this SKU the tap is ignored with no feedback.
    if (billingReady && !((skuDetails = skuDetailsMap.get(sku)) == null)) {
      isReady = true;
    }

    if (isReady) {
      // Only skuDetails is set, so the id and type below come from the details, and the replace,
      // account, VR and proration options stay off.
      BillingFlowParams flowParams = new BillingFlowParams();
      flowParams.sku = null;
      flowParams.skuType = null;
      flowParams.skuDetails = skuDetails;
      flowParams.oldSku = null;
      flowParams.accountId = null;
      flowParams.vrPurchaseFlow = false;
      flowParams.replaceSkusProrationMode = 0;

      // launches the billing flow for the selected item
      BillingClientImpl client = (BillingClientImpl) billingClient;
      // Each failure below is reported through the client's notifyPurchasesUpdated with a response
      // code instead of being thrown.
      if (!client.isReady()) {
        client.notifyPurchasesUpdated(-1);
      } else {
        // The type is read from the "type" field of the details JSON; the plain sku and skuType
        // fields are used only when no details are set.
        String skuType = flowParams.skuDetails != null ? flowParams.skuDetails.parsedJson.optString("type") : flowParams.skuType;
        String skuId = flowParams.skuDetails != null ? flowParams.skuDetails.getSku() : flowParams.sku;
        boolean hasRewardToken = flowParams.skuDetails != null && flowParams.skuDetails.parsedJson.has("rewardToken");
        // Checks run in order and stop at the first failure: missing id or type gives 5, then
        // unsupported subscriptions, replacement or extra options give -2.
        if (skuId == null) {
          BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU can't be null.");
          client.notifyPurchasesUpdated(5);
        } else if (skuType == null) {
          BillingHelper.logWarn("BillingClient", "Please fix the input params. SkuType can't be null.");
          client.notifyPurchasesUpdated(5);
        } else if (skuType.equals("subs") && !client.supportsSubscriptions) {
          BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
          client.notifyPurchasesUpdated(-2);
        } else {
          boolean replacesSku = flowParams.oldSku != null;
          if (replacesSku && !client.supportsSubscriptionUpdate) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
            client.notifyPurchasesUpdated(-2);
          } else if ((flowParams.vrPurchaseFlow || flowParams.accountId != null || flowParams.replaceSkusProrationMode != 0) && !client.supportsExtraBuyParams) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
            client.notifyPurchasesUpdated(-2);
          } else if (hasRewardToken && !client.supportsExtraBuyParams) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
            client.notifyPurchasesUpdated(-2);
          } else {
            BillingHelper.logVerbose("BillingClient", "Constructing buy intent for " + skuId + ", item type: " + skuType);
            Future<?> future;
            // A client that accepts extra parameters always takes this path; the bundle carries
            // only the options that are set, plus the library version.
            if (client.supportsExtraBuyParams) {
              Bundle extraParams = new Bundle();
              if (flowParams.replaceSkusProrationMode != 0) {
                extraParams.putInt("prorationMode", flowParams.replaceSkusProrationMode);
              }
              if (flowParams.accountId != null) {
                extraParams.putString("accountId", flowParams.accountId);
              }
              if (flowParams.vrPurchaseFlow) {
                extraParams.putBoolean("vr", true);
              }
              if (flowParams.oldSku != null) {
                extraParams.putStringArrayList("skusToReplace",
                  new ArrayList<>(Arrays.asList(new String[]{flowParams.oldSku})));
              }
              extraParams.putString("libraryVersion", "1.2.2");
              // Child-directed and consent flags go with the reward token only when they are
              // nonzero.
              if (hasRewardToken) {
                extraParams.putString("rewardToken", flowParams.skuDetails.parsedJson.optString("rewardToken"));
                if (client.childDirected != 0) {
                  extraParams.putInt("childDirected", client.childDirected);
                }
                if (client.underAgeOfConsent != 0) {
                  extraParams.putInt("underAgeOfConsent", client.underAgeOfConsent);
                }
              }
              // API version 7 is used only for the VR flow; here vrPurchaseFlow is false, so 6 is
              // sent.
              int apiVersion = flowParams.vrPurchaseFlow ? 7 : 6;
              future = client.executeAsync(new GetBuyIntentExtraParamsTask(client, apiVersion, skuId, skuType, extraParams), 5000L, null);
            } else {
              // Without extra-parameter support, a replacement uses its own task; otherwise the
              // plain buy-intent task is used.
              future = replacesSku ? client.executeAsync(new GetBuyIntentToReplaceSkusTask(client, flowParams, skuId), 5000L, null)
                : client.executeAsync(new GetBuyIntentTask(client, skuId, skuType), 5000L, null);
            }
            try {
              // Blocks the calling thread for up to 5000 ms while the buy intent is fetched.
              Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
              int responseCode = BillingHelper.getResponseCodeFromBundle(buyIntentBundle, "BillingClient");
              // A nonzero code from the store bundle is passed on unchanged, so onPurchasesUpdated
              // sees the store's own error.
              if (responseCode != 0) {
                BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                client.notifyPurchasesUpdated(responseCode);
              } else {
                // The proxy activity receives the store's pending intent and the client's result
                // receiver, through which the outcome returns to the client.
                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                intent.putExtra("result_receiver", client.resultReceiver);
                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                activity.startActivity(intent);
              }
            } catch (TimeoutException | CancellationException ex) {
              BillingHelper.logWarn("BillingClient",
                "Time out while launching billing flow: ; for sku: " + skuId + "; try to reconnect");
              client.notifyPurchasesUpdated(-3);
            } catch (Exception ex) {
              BillingHelper.logWarn("BillingClient",
                "Exception while launching billing flow: ; for sku: " + skuId + "; try to reconnect");
              client.notifyPurchasesUpdated(-1);
            }
          }
        }
      }
    }
  }

  public void restorePurchases(View v) {
    // Stored purchase state is cleared first so that restore rebuilds it only from the store's
    // current answer.
    AppSettings.resetPurchases();
    queryPurchases(true);
    // queryPurchases redraws icons only when it stores something; this call also hides icons when
    // nothing was restored.
    updateOwnedIcons();
    AppSettings.loadTitleStyles(activity);
  }

  // PremiumResetListener calls this with false once every purchase has been consumed
  public void setPremium(boolean premium) {
    // Only false clears stored purchases; with true the screen is just redrawn from the current
    // state.
    if (!premium) {
      AppSettings.resetPurchases();
    }
    updateOwnedIcons();
    // After a reset the keys count as unowned again, so their prices are queried and shown.
    refreshSkuDetails();
  }

  /**
   * Owned items get their price hidden and their icon shown; for unowned items only the icon is
   * hidden, and the price stays hidden until setSkuTitleAndPrice receives one. The minipacks are
   * checked by SKU, the rest through AppSettings flags.
   */
  public final void updateOwnedIcons() {
    if (AppSettings.hasMediaPack) {
      mediaPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_media).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_media).setVisibility(View.GONE);
    }
    if (AppSettings.hasMosaicFeature) {
      mosaicsPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_mosaics).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_mosaics).setVisibility(View.GONE);
    }
    if (AppSettings.hasSearchFeature) {
      searchPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_search).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_search).setVisibility(View.GONE);
    }
    if (AppSettings.hasShareFeature) {
      sharePriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_share).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_share).setVisibility(View.GONE);
    }
    if (AppSettings.hasSectionsFeature) {
      sectionsPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_sections).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_sections).setVisibility(View.GONE);
    }
    if (AppSettings.hasOnlinePicturesFeature) {
      onlinePicsPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_online_pics).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_online_pics).setVisibility(View.GONE);
    }
    if (AppSettings.hasTextStylesFeature) {
      textStylesPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_text_styles).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_text_styles).setVisibility(View.GONE);
    }
    if (AppSettings.hasMediaFilesFeature) {
      mediaFilesPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_media_files).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_media_files).setVisibility(View.GONE);
    }
    if (AppSettings.isPurchased("p_ts_minipack_media1")) {
      minipackMediaPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_minipack_media).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_minipack_media).setVisibility(View.GONE);
    }
    if (AppSettings.isPurchased("p_ts_minipack_notecustom1")) {
      minipackNotecustomPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_minipack_notecustom).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_minipack_notecustom).setVisibility(View.GONE);
    }
    if (AppSettings.hasPack2) {
      packPriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_pack).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_pack).setVisibility(View.GONE);
    }
    if (AppSettings.hasSupportPack) {
      lovePriceView.setVisibility(View.GONE);
      findViewById(R.id.icon_got_love).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.icon_got_love).setVisibility(View.GONE);
    }
  }

  public final void queryPurchases(boolean show) {
    AppSettings.saveBooleanSetting(activity, 9, false);
    // Reads the client's purchase list for in-app items; a null list is treated as empty.
    List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
    if (purchases == null) {
      purchases = new ArrayList<>();
    }

    if (show) {
      try {
        MessageDialogFragment dialog = new MessageDialogFragment();
        // The message depends on all returned purchases, including ones already stored, not only
        // newly added ones.
        int messageId = purchases.isEmpty() ? R.string.premium_restore_purchases_empty : R.string.premium_restore_purchases_ok;
        dialog.titleResId = R.string.premium_restore_purchases;
        dialog.messageResId = messageId;
        dialog.show(getSupportFragmentManager(), "DialogInfo");
      } catch (IllegalStateException e) {
      }
    }

    for (Purchase purchase: purchases) {
      String sku = purchase.getSku();
      // New SKUs are stored in the same record layout as onPurchasesUpdated, and icons are redrawn
      // after each.
      if (!AppSettings.isPurchased(sku)) {
        StringBuilder data = new StringBuilder().append(sku).append(";");

        data.append(purchase.getOrderId()).append(";")
          .append(purchase.getPurchaseTime()).append(";")
          .append(purchase.getPurchaseToken()).append(";");
        data.append(purchase.getSignature()).append(";");
        AppSettings.savePackValue(activity, sku, data.toString());
        updateOwnedIcons();
      }
    }
    // Prices are queried again afterwards, so restored items are dropped from the query.
    refreshSkuDetails();
  }

  /**
   * Re-syncs stored purchases from the store for any Context through its own client, whose
   * purchase listener ignores every update.
   */
  public static void checkPremium(Context context) {
    final PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
      @Override
      public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
      }
    };

    // A null context throws before any client is created.
    if (context == null) {
      throw new IllegalArgumentException("Please provide a valid Context.");
    }

    final BillingClient billingClient = new BillingClientImpl(context, 0, 0, listener);
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(int responseCode) {
        // Only a successful setup changes state; any other code or a disconnect leaves stored
        // purchases as they were.
        if (responseCode == 0) {
          List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
          if (purchases == null) {
            purchases = new ArrayList<>();
          }

          // Stale packs are cleared first, then every returned purchase is stored without the
          // isPurchased check used elsewhere, so existing records are rewritten.
          AppSettings.clearInvalidPacks(context);
          for (Purchase purchase: purchases) {
            String sku = purchase.getSku();
            StringBuilder data = new StringBuilder().append(sku).append(";");

            data.append(purchase.getOrderId()).append(";")
              .append(purchase.getPurchaseTime()).append(";")
              .append(purchase.getPurchaseToken()).append(";");
            data.append(purchase.getSignature()).append(";");
            AppSettings.savePackValue(context, sku, data.toString());
          }
          AppSettings.saveBooleanSetting(context, 21, false);
          // Flags are set only after all records are written and the title styles reloaded from
          // them.
          AppSettings.needsRefresh = true;
          AppSettings.storageReady = true;
          AppSettings.loadTitleStyles(context);
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
      }
    });
  }

  /**
   * Loads locale-specific fonts for the text-styles entry in the background; the weak reference
   * keeps the task from holding a finished activity.
   */
  public static class TypefaceLoadTask extends AsyncTask<Void, Integer, Typeface> {
    public final WeakReference<ActivityPremium> activityRef;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work completes.
     */
    public Typeface descriptionTypeface = null;

    public TypefaceLoadTask(ActivityPremium activity) {
      this.activityRef = new WeakReference<ActivityPremium>(activity);
    }

    @Override
    public Typeface doInBackground(Void... params) {
      ActivityPremium activity = activityRef.get();
      Typeface typeface = null;
      if (activity != null && !activity.isFinishing()) {
        // Russian, Vietnamese and Greek get both a title and a description font; other languages
        // get only a title font, so the description keeps the font set in onResume.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
          typeface = DateAndTextUtils.loadTypeface(activity, "lobster");
          descriptionTypeface = DateAndTextUtils.loadTypeface(activity, "crimson_text");
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("vi")) {
          typeface = DateAndTextUtils.loadTypeface(activity, "bangers");
          descriptionTypeface = DateAndTextUtils.loadTypeface(activity, "short_stack");
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("el")) {
          typeface = DateAndTextUtils.loadTypeface(activity, "play");
          descriptionTypeface = DateAndTextUtils.loadTypeface(activity, "crimson_text");
        } else {
          typeface = DateAndTextUtils.loadTypeface(activity, "salsa");
        }
      }
      return typeface;
    }

    @Override
    public void onPostExecute(Typeface typeface) {
      super.onPostExecute(typeface);

      ActivityPremium activity = activityRef.get();
      if (activity != null && !activity.isFinishing()) {
        // A null title font means the activity was gone when loading began, and then neither font
        // is applied.
        if (typeface != null) {
          TextView titleView = activity.findViewById(R.id.premium_title_text_styles);
          titleView.setTypeface(typeface);
          if (descriptionTypeface != null) {
            TextView descriptionView = activity.findViewById(R.id.premium_description_text_styles);
            descriptionView.setTypeface(descriptionTypeface);
          }
        }
      }
    }
  }

  /**
   * Decides in the background whether to show the promo message and caches the answer in the
   * static fields.
   */
  public static class PromoCheckTask extends AsyncTask<Void, Integer, Void> {
    public final WeakReference<ActivityPremium> activityRef;

    public PromoCheckTask(ActivityPremium activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public Void doInBackground(Void... params) {
      ActivityPremium activity = activityRef.get();
      if (activity != null && !activity.isFinishing()) {
        // Requires more than 2 launches and a latest note id above 5: 3 launches with note id 6
        // qualify, 2 launches with any id do not.
        promoEligible = AppSettings.launchCount > 2L && DiaryDatabase.getInstance(activity).getLatestNoteId() > 5L;
      }
      return null;
    }

    @Override
    public void onPostExecute(Void result) {
      super.onPostExecute(result);

      ActivityPremium activity = activityRef.get();
      if (activity != null && !activity.isFinishing()) {
        // firstRun is cleared only when the activity is still alive, so an abandoned check is
        // repeated by the next instance.
        firstRun = false;
        // This path only shows the message; hiding it is done by onResume on later instances.
        if (promoEligible) {
          activity.promoMsgView.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Maps a SKU to its price view, writes the price and makes the view visible; an unknown SKU
   * leaves view null and changes nothing.
   */
  private void setSkuTitleAndPrice(String sku, String price) {
    View view = null;
    switch (sku) {
      case "p_ts_mmedia" :
        mediaPriceView.setText(price);
        view = mediaPriceView;
        break;
      case "p_ts_mosaics" :
        mosaicsPriceView.setText(price);
        view = mosaicsPriceView;
        break;
      case "p_ts_share" :
        sharePriceView.setText(price);
        view = sharePriceView;
        break;
      case "p_ts_search" :
        searchPriceView.setText(price);
        view = searchPriceView;
        break;
      case "d_ts_support" :
        lovePriceView.setText(price);
        view = lovePriceView;
        break;
      case "p_ts_pack2" :
        packPriceView.setText(price);
        view = packPriceView;
        break;
      case "p_ts_sections" :
        sectionsPriceView.setText(price);
        view = sectionsPriceView;
        break;
      case "p_ts_online_pictures" :
        onlinePicsPriceView.setText(price);
        view = onlinePicsPriceView;
        break;
      case "p_ts_text_styles" :
        textStylesPriceView.setText(price);
        view = textStylesPriceView;
        break;
      case "p_ts_media_files" :
        mediaFilesPriceView.setText(price);
        view = mediaFilesPriceView;
        break;
      case "p_ts_minipack_media1" :
        minipackMediaPriceView.setText(price);
        view = minipackMediaPriceView;
        break;
      case "p_ts_minipack_notecustom1" :
        minipackNotecustomPriceView.setText(price);
        view = minipackNotecustomPriceView;
        break;
    }
    if (view != null) {
      view.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Copies the order id and purchase time of a stored purchase record to the clipboard for the
   * given SKU.
   */
  public static void copyOrder(ActivityPremium activity, String sku) {
    String value =  AppSettings.packValues.get(sku);
    String result = "";

    if (value != null && !value.isEmpty()) {
      String[] data = value.split(";");

      // A stored record such as "p_ts_share;ord1;1500;tok;sig;" splits into 5 fields (split drops
      // the trailing empty one), giving "ord1;1500"; records with 3 or fewer fields copy nothing.
      if (data.length > 3) {
        // second and third fields of the stored purchase record
        result = data[1] + ";" + data[2];

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
        // Without a clipboard service no toast is shown either.
        if (clipboard != null) {
          ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), result);
          clipboard.setPrimaryClip(clip);
          Toast.makeText(activity.activity, activity.getString(R.string.premium_copied_order), Toast.LENGTH_SHORT).show();
        }
      }
    }
  }
}
