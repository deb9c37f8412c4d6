/*
 * Runs blocking in-app purchases on top of IabHelper and confirms each one with a validation
 * server before reporting success. init reads the public key from AppState.config, starts
 * IabHelper setup and registers for lifecycle events. getProductInfoById and purchaseProduct first
 * poll in waitForInit until the setup callback sets isInitialized. purchaseProduct launches the
 * purchase flow and polls until onIapPurchaseFinished, fed through onActivityResult and the
 * helper, stores the raw response code and Purchase in shared static fields. It then maps the
 * code, recovers already-owned items from the inventory, verifies the purchase over HTTP and shows
 * a result dialog.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.util.IabHelper;
import com.taltavik.riextensions.iap.util.IabResult;
import com.taltavik.riextensions.iap.util.Inventory;
import com.taltavik.riextensions.iap.util.ProductInfo;
import com.taltavik.riextensions.iap.util.Purchase;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.ui.dialog.LoadingPopup;
import com.taltavik.riextensions.ui.dialog.box.ProgressPopup;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IapManager implements LifecycleListener, IabHelper.OnIapPurchaseFinishedListener
{
    private static IapManager instance = null;
    private static Activity activity;
    private static IabHelper billingHelper;
    /**
     * lastPurchase and responseCode are written by onIapPurchaseFinished and read by
     * purchaseProduct after its wait; purchaseProduct clears both first so an earlier result is
     * never taken for the new one.
     */
    private static Purchase lastPurchase;
    private static int responseCode;
    public static boolean isInitialized = false;
    private static boolean purchaseFinished;
    private static boolean purchaseCancelled = false;
    public static LoadingPopup loadingPopup;
    public static boolean userDismissed = false;

    private IapManager()
    {
    }

    private static IapManager getInstance()
    {
        if(instance == null)
        {
            instance = new IapManager();
        }
        return instance;
    }

    public static void init()
    {
        Logger.log("IAP init");
        // Resets the flags so that a repeated init makes callers wait for the new setup.
        isInitialized = false;
        userDismissed = false;
        purchaseCancelled = false;
        // Registered before the key check, so a lifecycle listener is in place even when setup is
        // skipped.
        AppState.listeners.add(new IapManager());

        try
        {
            // Without a key no helper is created and isInitialized stays false, so waitForInit
            // keeps polling.
            if(AppState.config.get("iap_publickey") == null)
            {
                Logger.log("iap_publickey NOT FOUND !!!");
                return;
            }

            Logger.log("init IAP");
            activity = (Activity)AppState.context;
            String publicKey = (String)AppState.config.get("iap_publickey");

            billingHelper = new IabHelper(activity, publicKey);

            billingHelper.startSetup(new IabHelper.OnSetupFinishedListener()
            {

                @Override
                public void onSetupFinished(IabResult result)
                {
                    if (result != null && !result.isSuccess())
                    {
                        Logger.log("In-app Billing setup FAILED!!!!");
                    }
                    else
                    {
                        Logger.log("In-app Billing is set up OK");
                    }
                    // Set on failure as well as on success, so waiting callers are released either
                    // way and then use a helper whose setup may have failed.
                    isInitialized = true;
                    IapManager.billingHelper.enableDebugLogging(true);
                }
            });


            // The singleton is the object purchaseProduct passes to launchPurchaseFlow, so it is
            // the one that receives onIapPurchaseFinished.
            AppState.listeners.add(getInstance());

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utility.logError("IAP->init", e);
        }


    }

    /**
     * Returns one IapProduct per requested id, in the same order, each with its owned purchase
     * attached when the inventory has one; an empty array gives an empty result. Any throwable,
     * including one from a null productIds, makes the whole result null rather than a partial
     * array.
     */
    public static IapProduct[] getProductInfoById(String[] productIds)
    {
        Logger.log("IAP getProductInfoById");
        waitForInit();

        IapProduct[] products = null;

        try
        {
            List<String> skuList = new ArrayList<String>();
            for (int i = 0; i < productIds.length; i++)
            {
                skuList.add(productIds[i]);
            }

            // The whole list is queried in one call; the loop below reads details and purchases
            // from the returned inventory by id.
            Inventory inventory = billingHelper.queryInventory(true, skuList);

            products = new IapProduct[productIds.length];

            for (int i = 0; i < productIds.length; i++)
            {
                ProductInfo pi = inventory.getProductInfo(productIds[i]);
                String productId = pi.getProductId();
                String price = pi.getPrice();
                String currency = pi.getCurrencyCode();
                String description = pi.getDescription();
                String name = pi.getName();
                IapPurchase ip = null;

                Purchase pp = inventory.getPurchase(productIds[i]);
                if(pp != null)
                    ip = new IapPurchase(pp.getOrderId(), pp.getProductId(), pp.getPurchaseTime(), pp.getPurchaseStatus(), pp.getDeveloperPayload(), pp.getPurchaseId(), pp.getSignature(), pp);
                products[i] = new IapProduct(name, productId, description, price, currency, ip);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            Utility.logError("IAP->getProductInfoById", e);
            products = null;
        }

        return products;
    }

    /**
     * Blocks the calling thread until the purchase flow finishes, then returns an IapPurchase only
     * for a purchase the server verified, and null on cancel, failure, rejection or exception.
     * Every path that reaches the checks shows the user one dialog describing the outcome.
     */
    public static IapPurchase purchaseProduct(String productId, String developerPayLoad)
    {
        Logger.log("IAP purchaseProduct");
        waitForInit();

        IapPurchase purchase = null;
        try
        {
            // Cleared before launching so the wait below cannot end on, or read, the previous
            // purchase's result; if no new code arrives, -1 maps to 105.
            purchaseFinished = false;
            responseCode = -1;
            lastPurchase = null;

            // Request code 100 goes to the helper with the singleton as finish listener; the
            // result comes back through onActivityResult and handleActivityResult.
            billingHelper.launchPurchaseFlow(activity, productId, "inapp", 100, getInstance(), developerPayLoad);

            // Block until the purchase flow reports back
            while (!purchaseFinished)
                Utility.sleep(1000);

            // Reached only after onIapPurchaseFinished has set purchaseFinished; the polling loop
            // has no timeout.
            KeyValueDictionary parameters = new KeyValueDictionary();
            parameters.put("product ID", productId);
            if(lastPurchase == null)
            {
                parameters.put("purchaseStatus", "null");
            }
            else
            {
                parameters.put("purchaseStatus", lastPurchase.getPurchaseStatus());
            }

            AnalyticsManager.logLaunchEvent("RIE_IAP_purchase", parameters, false);


            boolean itemAlreadyOwned = false;
            // 103: item already owned, take the purchase from the inventory
            if(lastPurchase == null && getResponseCode() == 103)
            {
                // Example: a raw code of 7 maps to 103 with no Purchase, so the owned purchase is
                // read from a fresh inventory query of this one id and then verified like a new
                // one.
                IapProduct pr[] = getProductInfoById(new String[]{productId});
                if(pr != null)
                {
                    IapPurchase p = pr[0].purchases;
                    lastPurchase = (Purchase) p.originalPurchase;
                    itemAlreadyOwned = true;
                }
            }

            // 102 comes from raw code 1; every other code without a purchase, including 103 when
            // the lookup failed, gets the generic failure dialog.
            if (lastPurchase == null)
            {
                // 102: cancelled by the user
                if (getResponseCode() == 102)
                {
                    DialogManager.showDialog(9999, "Failed", "Purchase cancelled.", new String[]{"Ok"}, null, null);
                }
                else
                    DialogManager.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
            }
            else
            {
                // Only a server-confirmed purchase becomes the return value; an unverified one
                // shows the failure dialog and leaves purchase null.
                if(verifyPurchase(lastPurchase))
                {
                    if(itemAlreadyOwned)
                        DialogManager.showDialog(9999, "Success", "You have already purchased this item.", new String[]{"Ok"}, null, null);
                    else
                        DialogManager.showDialog(9999, "Success", "ACHAT R\u00c9USSI, MERCI!", new String[]{"Ok"}, null, null);
                    purchase = new IapPurchase(lastPurchase.getOrderId(), lastPurchase.getProductId(), lastPurchase.getPurchaseTime(), lastPurchase.getPurchaseStatus(), lastPurchase.getDeveloperPayload(), lastPurchase.getPurchaseId(), lastPurchase.getSignature(), lastPurchase);
                }
                else
                    DialogManager.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utility.logError("IAP->purchaseProduct", e);
        }

        return purchase;
    }

    /**
     * Logs the raw code and returns its mapped value, so raw 8 becomes 104; after
     * purchaseProduct's reset with no callback yet, the result is 105.
     */
    public static int getResponseCode()
    {
        Logger.log("IAP getReponseCode, ActualResponse = " + responseCode);
        return mapResponseCode(responseCode);
    }



    /**
     * Polls once per second with no timeout; in this class only the setup callback in init sets
     * isInitialized to true.
     */
    private static void waitForInit()
    {

        if(!isInitialized)
            Logger.log("IAP not initialized, waiting...");

        while(!isInitialized)
            Utility.sleep(1000);

        purchaseCancelled = false;
    }

    // Maps billing result codes to 101 success, 102 user cancelled,
    // 103 item already owned, 104 error and 105 unknown
    private static int mapResponseCode(int rc)
    {
        int responseCode;
        switch (rc)
        {
            case 0:
                responseCode = 101;
                break;

            case 1:
                responseCode = 102;
                break;

            case 7:
                responseCode = 103;
                break;

            case 8:
                responseCode = 104;
                break;

            default:
                responseCode = 105;
                break;
        }

        return responseCode;
    }

    // The purchase counts as valid only when the server confirms it
    private static boolean verifyPurchase(Purchase purchase)
    {
        // The progress popup covers the network check and the HTTP call, and it is hidden on each
        // return path before the response is parsed.
        LoadingPopup loadingPopup = new ProgressPopup(0);
        loadingPopup.setMessage("Please wait...");
        loadingPopup.setVisible(true);

        if(!Utility.isNetworkConnected())
        {
            DialogManager.showDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
            loadingPopup.setVisible(false);
            return false;
        }

        Logger.log("Utility.java >>> Verifying purchase");
        boolean status = false;
        String url = "http://iap-server.example/iap/validate_iap/validate.php";
        String body = "";

        String devPayLoad = purchase.getDeveloperPayload();
        if(devPayLoad == null || devPayLoad.equals(""))
            devPayLoad = Utility.getAdvertisingId();

        body += "app_id=" + purchase.getAppId();
        body += "&product_id=" + purchase.getProductId();
        body += "&purchase_id=" + purchase.getPurchaseId();
        body += "&developer_payload=" + devPayLoad;		// If no developer payload is found, the advertising ID is sent instead.

        String response = Utility.sendHttpRequest(url, body, "POST");

        loadingPopup.setVisible(false);

        if(response == null)
        {
            return false;
        }

        try
        {
            JSONObject jobj = new JSONObject(response);
            Object validatedText = jobj.get("is_valid_purchase");
            // Only a value whose string form is exactly 1 counts, so both the number 1 and the
            // string "1" pass while true or "yes" do not. A missing key makes get throw, and the
            // catch turns that into false.
            if(String.valueOf(validatedText).equals("1"))
                status = true;
            else
                status = false;

            Logger.log("Verifying purchase successful");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = false;
        }

        return status;
    }

    @Override
    public void onResume(Object activity)
    {
        // Unless the user dismissed it, a shown loadingPopup is hidden on return to the activity
        // and the purchase is flagged as cancelled.
        if(!userDismissed && loadingPopup != null)
        {
            loadingPopup.setVisible(false);
            purchaseCancelled = true;
        }
        userDismissed = false;
    }

    @Override
    public void onIapPurchaseFinished(IabResult result, Purchase p)
    {
        try
        {
            // The code and the purchase are stored before purchaseFinished, so the polling
            // purchaseProduct reads both once it sees the flag. If result is null, the exception
            // is caught before the flag is set and the wait continues.
            responseCode = result.getResponse();
            lastPurchase = p;
            purchaseFinished = true;

            Logger.log("<<IAP Debug>> onIapPurchaseFinished ResponseCode = " + responseCode + " Purchase = " + lastPurchase);
            KeyValueDictionary kvd = new KeyValueDictionary();

            if(p != null)
            {
                kvd.put("productID", p.getProductId());
                kvd.put("purchaseStatus",p.getPurchaseStatus());
                kvd.put("purchaseTime", p.getPurchaseTime());
            }
            else
            {
                kvd.put("productID", "null");
            }

            AnalyticsManager.logLaunchEvent("RIE_IAP_Purchase_finished", kvd, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onExit(Object act)
    {
        try
        {
            // billingHelper is set to null only when dispose returns without throwing.
            if (billingHelper != null)
                billingHelper.dispose();
            billingHelper = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data)
    {
        try
        {
            Logger.log("IAP onActivityResult " + requestCode);
            // Passes every activity result to the helper, which is how the flow started in
            // purchaseProduct reaches onIapPurchaseFinished; any throwable, including one from a
            // missing helper, is only printed.
            billingHelper.handleActivityResult(requestCode, resultCode, (Intent)data);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }



    @Override
    public void onBackKey(Object prevActivity)
    {

    }

    @Override
    public void onPause(Object act)
    {

    }




    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {

    }


}
