package com.brivofen.gota.dialogs;

import com.android.billingclient.api.SkuDetails;
import java.util.List;

/**
 * The store's details for the queried products, or a failure.
 */
public interface SkuQueriedCallBack {
    void success(List<SkuDetails> skuDetailsList);
    void failure();
}
