/*
 * Represents a reward as an amount, a currency type and a message, and builds rewards from a
 * comma-separated list of query-encoded entries. getRewardsFromCSList splits the list and passes
 * each entry to getRewardFromEncodedString, which reads that entry's "reward" and "reason"
 * parameters.
 */
package com.calvanix.outlawsniper.rewards;

import android.net.Uri;

import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.iap.IAPItem;

import java.net.URLDecoder;

public class Reward {
    public int amount = 0;
    public IAPItem.CurrencyType type;
    public String message = "";

    private static final String TAG = "Reward";

    public Reward(int amount, IAPItem.CurrencyType type) {
        this.amount = amount;
        this.type = type;
    }
    public Reward(int amount, IAPItem.CurrencyType type, String message) {
        this.amount = amount;
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        // The message is left out, so two rewards that differ only in message print the same text.
        return "amount = " + String.valueOf(amount) + ", type = " + type.toString();
    }

    public static Reward[] getRewardsFromCSList(String reward, MainActivity mainActivity) {
        MLog.i(TAG, "reward string = " + reward);
        String[] rewardsStr = reward.split(",");
        Reward[] rewards = new Reward[rewardsStr.length];
        for (int i = 0; i < rewards.length; i++) {
            rewards[i] = getRewardFromEncodedString(rewardsStr[i]);
        }

        return rewards;
    }

    public static Reward getRewardFromEncodedString(String reward) {
        // Putting "?" after a fixed base URI lets Uri parse the entry as a query string of
        // key/value pairs.
        Uri uri = Uri.parse("http://bla.com/?" + reward);
        String rewardStr = uri.getQueryParameter("reward");
        String desc = uri.getQueryParameter("reason");
        desc = URLDecoder.decode(desc);
        // The last character picks the currency and the rest is the amount. "50g" gives 50
        // Premium, and "50c" or any other final character gives 50 nonPremium. A non-numeric
        // prefix makes Integer.valueOf throw NumberFormatException.
        IAPItem.CurrencyType type = rewardStr.charAt(rewardStr.length() -1) == 'g' ?
                IAPItem.CurrencyType.Premium : IAPItem.CurrencyType.nonPremium;
        int amount = Integer.valueOf(rewardStr.substring(0, rewardStr.length() - 1));

        return new Reward(amount, type, desc);
    }

}
