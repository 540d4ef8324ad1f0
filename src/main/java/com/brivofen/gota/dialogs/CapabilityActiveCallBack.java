package com.brivofen.gota.dialogs;

import com.brivofen.gota.vo.client.MilitaryTechCapability;
import java.util.List;

/**
 * Called with the military tech capabilities that are active now (empty on failure).
 */
public interface CapabilityActiveCallBack {
    void onActive(List<MilitaryTechCapability> capabilities);
}
