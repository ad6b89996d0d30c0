/*
 * Reads StrategyManager's shared strategy list to look up publisher and placement ids, and to
 * choose which platform shows the next ad. It also resets the five per-platform request counters
 * in AdPrefs once per day. pickPlatform compares each platform's whole-percent share of today's
 * counted requests with its configured ratio, and otherwise falls back to the top-priority
 * platform. pickFallbackPlatform picks a platform while avoiding codes 3 and 5.
 * StrategyManager.getOrCreate must have run before any of these, and the sorting steps reorder the
 * shared list for every later caller.
 */
package com.norsara.sdk.ads.strategy;

import com.norsara.sdk.ads.AdPrefs;
import com.norsara.sdk.ads.AdType;
import com.norsara.sdk.ads.model.AdItem;
import com.norsara.sdk.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class ShowAdStrategy {

    /**
     * Created eagerly. The class has no fields, so all state lives in StrategyManager and AdPrefs.
     */
    private static ShowAdStrategy instance = new ShowAdStrategy();

    private ShowAdStrategy() {}

    public static ShowAdStrategy getInstance() {
        return instance;
    }

    /**
     * Returns the publisher id of the first strategy whose platform code matches, or an empty
     * string when none matches. "First" depends on the current list order, which pickTopPlatform
     * and pickFallbackPlatform may have re-sorted.
     */
    public static String getPublisherId(int platform) {
        List<AdItem> strategies = StrategyManager.getInstance().getStrategies();
        String publisherId = "";
        for (int i = 0; i < strategies.size(); i++) {
            if (strategies.get(i).getPlatform() == platform) {
                publisherId = strategies.get(i).getPublisherId();
                break;
            }
        }

        return publisherId;
    }

    /**
     * Return rules: "no placement id" when no strategy matches the platform, when the first match
     * has null places, or when no place has the requested type. It returns null when places fails
     * to parse or is an empty array, and otherwise the matching placement_id.
     */
    public static String getPlacementId(int platform, int adType) {
        List<AdItem> strategies = StrategyManager.getInstance().getStrategies();
        String placementId = "no placement id";
        for (int i = 0; i < strategies.size(); i++) {
            if (strategies.get(i).getPlatform() == platform) {
                JSONArray places = null;
                try {
                    if (strategies.get(i).getPlaces() == null) {
                        // Null places returns the default string, not null.
                        return placementId;
                    }
                    // Places is held as JSON text and reparsed on every call. A parse failure
                    // leaves places null, which returns null below.
                    places = new JSONArray(strategies.get(i).getPlaces());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (places == null || places.length() == 0) {
                    return null;
                } else {
                    // The first place whose type equals the requested adType wins, and only the
                    // four listed ad types can match. A place lacking type is skipped. A place
                    // whose type matches but lacks placement_id throws; the exception is printed
                    // and the loop moves on.
                    for (int j = 0; j < places.length(); j++) {
                        try {

                            // pick banner placement id
                            if (adType == AdType.BANNER.getTypeValue()
                                    && places.getJSONObject(j).has("type")
                                    && places.getJSONObject(j).getInt("type") == AdType.BANNER.getTypeValue()) {
                                placementId = places.getJSONObject(j).getString("placement_id");
                                break;
                            }

                            // pick interstital placement id
                            else if (adType == AdType.INTERSTITIAL.getTypeValue()
                                    && places.getJSONObject(j).has("type")
                                    && places.getJSONObject(j).getInt("type") == AdType.INTERSTITIAL.getTypeValue()) {
                                placementId = places.getJSONObject(j).getString("placement_id");
                                break;
                            }

                            // pick native placement id
                            else if (adType == AdType.NATIVE.getTypeValue()
                                    && places.getJSONObject(j).has("type")
                                    && places.getJSONObject(j).getInt("type") == AdType.NATIVE.getTypeValue()) {
                                placementId = places.getJSONObject(j).getString("placement_id");
                                break;
                            }

                            // pick splash placement id
                            else if (adType == AdType.SPLASH.getTypeValue()
                                    && places.getJSONObject(j).has("type")
                                    && places.getJSONObject(j).getInt("type") == AdType.SPLASH.getTypeValue()) {
                                placementId = places.getJSONObject(j).getString("placement_id");
                                break;
                            }

                            // ignore other type ad

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The loop stops after the first strategy with this platform even when no
                    // place matched, so a later entry with the same platform is never examined.
                    break;
                }
            }
        }

        return placementId;
    }

    public static void resetDailyCounters() {

        // 获取当前日期
        Date date = new Date();
        // Formats today's date as yyyyMMdd in the default time zone. Calling the method again on
        // the same day finds the stored date equal and resets nothing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String today = dateFormat.format(date);

        if (!today.equals(AdPrefs.getCountersResetDate())) {
            AdPrefs.setCountersResetDate(today);

            ShowAdStrategy.getInstance().clearAllRequestTimes();
        }
    }

    /**
     * Zeros the five counters that pickPlatform sums into today's total.
     */
    private void clearAllRequestTimes() {

        AdPrefs.setAdwoRequestTimes(0);
        AdPrefs.setDomobRequestTimes(0);
        AdPrefs.setInmobiRequestTimes(0);
        AdPrefs.setTencentRequestTimes(0);
        AdPrefs.setAdsgardRequestTimes(0);
    }

    /**
     * Sorts the shared strategy list in place by priority order and returns its first
     * platform, or 0 when the list is empty.
     */
    private int pickTopPlatform() {
        List<AdItem> strategies = StrategyManager.getInstance().getStrategies();

        if (strategies.size() != 0) {
            // The sort happens in place, so getPublisherId, getPlacementId and later pickPlatform
            // calls walk this new order. Collections.sort is stable, so entries with equal
            // priority keep their relative order.
            Collections.sort(strategies, new PlatformComparator());
            return strategies.get(0).getPlatform();
        }

        return 0;
    }

    /**
     * Walks strategies in their current list order, possibly already re-sorted by pickTopPlatform.
     * A platform is chosen when its share of today's counted requests is below its ratio;
     * otherwise the top-priority platform is returned.
     */
    public int pickPlatform() {
        List<AdItem> strategies = StrategyManager.getInstance().getStrategies();

        if (strategies.size() != 0) {

            for (int i = 0; i < strategies.size(); i++) {
                int platform = strategies.get(i).getPlatform();
                Log.d("ShowAdStrategy", "Today quest Adwo times is : " + AdPrefs.getAdwoRequestTimes());
                Log.d("ShowAdStrategy", "Today quest Domob times is : " + AdPrefs.getDomobRequestTimes());
                Log.d("ShowAdStrategy", "Today quest Teccent times is : " + AdPrefs.getTencentRequestTimes());
                Log.d("ShowAdStrategy", "Today quest Inmobi times is : " + AdPrefs.getInmobiRequestTimes());
                Log.d("ShowAdStrategy", "Today quest Adsgard times is : " + AdPrefs.getAdsgardRequestTimes());
                // Today's total across all five platforms. pickPlatform only reads these counters.
                int total = AdPrefs.getAdwoRequestTimes() + AdPrefs.getDomobRequestTimes() +
                        AdPrefs.getTencentRequestTimes() + AdPrefs.getInmobiRequestTimes() +
                        AdPrefs.getAdsgardRequestTimes();
                // fixed symbols so that the decimal separator is always "."
                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

                int sharePercent = 0;

                Log.e("ShowAdStrategy", "The number of requests for success today is " + total);

                // With no counted requests the share is treated as 100, so the first entry sends
                // the walk straight to pickTopPlatform.
                if (total == 0) {
                    sharePercent = 100;
                } else {

                    // Platform codes outside 1 to 5 keep sharePercent at 0, so they are chosen
                    // whenever their ratio is above 0.
                    switch (platform) {
                        case 1: // domob
                            // The share is truncated to a whole percent by formatting to two
                            // decimals and cutting at the dot. For example, 1 of 3 gives 33.333…,
                            // which formats as "33.33" and parses as 33; 2 of 3 gives "66.67" and
                            // then 66. A share that rounds to "100.00" counts as 100.
                            sharePercent = Integer.parseInt(decimalFormat.format(((float) AdPrefs.getDomobRequestTimes() / total) * 100)
                                    .substring(0, decimalFormat.format(((float) AdPrefs.getDomobRequestTimes() / total) * 100).indexOf(".")));
                            break;
                        case 2: // adwo
                            sharePercent = Integer.parseInt(decimalFormat.format(((float) AdPrefs.getAdwoRequestTimes() / total) * 100)
                                    .substring(0, decimalFormat.format(((float) AdPrefs.getAdwoRequestTimes() / total) * 100).indexOf(".")));
                            break;
                        case 3: // inmob
                            sharePercent = Integer.parseInt(decimalFormat.format(((float) AdPrefs.getInmobiRequestTimes() / total) * 100)
                                    .substring(0, decimalFormat.format(((float) AdPrefs.getInmobiRequestTimes() / total) * 100).indexOf(".")));
                            break;
                        case 4: // tencent
                            sharePercent = Integer.parseInt(decimalFormat.format(((float) AdPrefs.getTencentRequestTimes() / total) * 100)
                                    .substring(0, decimalFormat.format(((float) AdPrefs.getTencentRequestTimes() / total) * 100).indexOf(".")));
                            break;
                        case 5: // adsgard
                            sharePercent = Integer.parseInt(decimalFormat.format(((float) AdPrefs.getAdsgardRequestTimes() / total) * 100)
                                    .substring(0, decimalFormat.format(((float) AdPrefs.getAdsgardRequestTimes() / total) * 100).indexOf(".")));
                            break;
                        default:
                    }
                }

                // A share of 100, or a zero total, ends the walk at the top-priority platform.
                // Otherwise a share below the ratio picks this platform: share 33 with ratio 40 is
                // chosen, while share 66 with ratio 60 moves on to the next entry.
                if (sharePercent == 100) {
                    return pickTopPlatform();
                } else if (sharePercent < strategies.get(i).getRatio()) {
                    Log.e("ShowAdStrategy", "current show platform id is " + platform);
                    return platform;
                }
            }

            // No entry was under its ratio.
            return pickTopPlatform();
        }

        // For an empty list, pickTopPlatform returns 0.
        return pickTopPlatform();
    }

    /**
     * Returns a platform code, or 0 when nothing is chosen. With one entry it returns that entry's
     * code unless the code is 3 or 5. With two entries it returns 0 if both 3 and 5 appear, the
     * other entry if one of them appears, and 0 if neither appears. A null or empty list also
     * gives 0.
     */
    public int pickFallbackPlatform() {
        List<AdItem> strategies = StrategyManager.getInstance().getStrategies();

        int platform = 0;

        // select a platform other than adsgard (5) and inmobi (3)
        if (strategies != null && strategies.size() == 1) {
            if (strategies.get(0).getPlatform() != 5
                    && strategies.get(0).getPlatform() != 3) {
                platform = strategies.get(0).getPlatform();
            }
        } else if (strategies != null && strategies.size() == 2) {
            int hasAdsgard = 0;
            int hasInmobi = 0;

            for (int i = 0; i < strategies.size(); i++) {

                if (strategies.get(i).getPlatform() == 5) {
                    hasAdsgard = 1;
                }

                if (strategies.get(i).getPlatform() == 3) {
                    hasInmobi = 1;
                }
            }

            // Both codes are present, so nothing is left to pick.
            if (hasAdsgard + hasInmobi == 2) {
                platform = 0;
            } else if (hasAdsgard == 1) {
                // adsgard present: pick the other entry
                platform = strategies.get(strategies.get(0).getPlatform() == 5 ? 1 : 0).getPlatform();
            } else if (hasInmobi == 1) {
                // inmobi present: pick the other entry
                platform = strategies.get(strategies.get(0).getPlatform() == 3 ? 1 : 0).getPlatform();
            }
        } else if (strategies != null && strategies.size() > 2) {

            // Sorts the shared list in place, as pickTopPlatform does.
            Collections.sort(strategies, new PlatformComparator());

            if (strategies.get(0).getPlatform() == 5 || strategies.get(0).getPlatform() == 3) {

                // A code 3 or 5 in second place is passed over in favour of the third entry.
                if (strategies.get(1).getPlatform() == 3 || strategies.get(1).getPlatform() == 5) {

                    // The third entry is taken whatever its code.
                    platform = strategies.get(2).getPlatform();
                } else {

                    platform = strategies.get(1).getPlatform();
                }
            }
            // if top is neither adsgard nor inmobi pick top platform id
            else {

                platform = strategies.get(0).getPlatform();
            }
        }

        return platform;
    }
}
