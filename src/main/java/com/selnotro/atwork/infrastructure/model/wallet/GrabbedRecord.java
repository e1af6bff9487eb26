package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * One grab of a red envelope: who took how much (cents).
 */
public class GrabbedRecord {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("name")
    public String name;

    /**
     * In cents, as a long: 150 is 1.50.
     */
    @SerializedName("money")
    public long grabbedMoney;
}
