package com.cleversolutions.ads.bidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.mediation.MediationAgent;
import com.cleversolutions.ads.mediation.MediationInfo;
import com.cleversolutions.ads.mediation.MediationInternalEvents;
import com.cleversolutions.ads.mediation.MediationUnit;
import com.cleversolutions.internal.mediation.MediationController;
import com.cleversolutions.internal.mediation.MediationLoadListener;
import com.cleversolutions.internal.services.BidRequestTask;
import com.cleversolutions.internal.services.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A network that bids for each load: {@link #bid(BidRequest)} gets a price, then the agent of the
 * won bid loads the ad. The agent's load events come back to this unit.
 */
public abstract class BiddingUnit extends MediationUnit implements MediationLoadListener,
        BiddingResponseListener, BidRequestTask.ResponseCallback {
    private static final long BID_LIFETIME = 30 * 60_000L;

    @Nullable
    private MediationAgent agent;
    @Nullable
    private BidResponse bid;
    @Nullable
    private String adMarkup;
    @Nullable
    private String auctionId;
    @Nullable
    private AdSize adSize;
    private double lastPrice;
    private int httpStatus;
    private long expiredTime;

    protected BiddingUnit(int type, @NonNull MediationInfo data) {
        super(type, data);
        setPriceAccuracy(1);
    }

    /**
     * Asks the network for a bid; ends with {@link #onRequestSuccess()} after {@link #setBid},
     * with {@link #onLoaded(MediationAgent)} of a loaded agent, or with onBidRequestFailed.
     */
    @WorkerThread
    public abstract void bid(@NonNull BidRequest request);

    /**
     * The agent that loads the won bid.
     */
    @NonNull
    public abstract MediationAgent initAgent();

    /**
     * The network that won the bid.
     */
    @NonNull
    public String getDemandSource() {
        return getNetwork();
    }

    /**
     * True when the waterfall entry of another network is served through this unit's mediation.
     */
    public boolean tryConnectingMediation(@NonNull String mediation, @NonNull MediationInfo data) {
        return false;
    }

    @Override
    public void initUnit(@Nullable MediationController manager, int type, @NonNull MediationInfo info,
                         double cpm, @Nullable AdSize size) {
        super.initUnit(manager, type, info, cpm, size);
        adSize = size;
    }

    @WorkerThread
    @Override
    public void beginRequest() {
        forgetAgent(true);
        markLoading();
        bid = null;
        adMarkup = null;
        httpStatus = 0;
        try {
            bid(new BidRequest(getContext()));
        } catch (Throwable e) {
            onBidRequestFailed(e.toString());
        }
    }

    @Override
    public void onRequestTimeout() {
        if (isLoading()) onBidRequestFailed("Timeout");
    }

    @Override
    public boolean isAdCached() {
        return super.isAdCached() && agent != null && System.currentTimeMillis() < expiredTime;
    }

    @Nullable
    public MediationAgent getAgent() {
        return agent;
    }

    /**
     * Makes the agent this unit's, for the unit's format and controller; a request stays loading.
     */
    public void initAgentOnBidRequest(@NonNull MediationAgent agent) {
        boolean loading = isLoading();
        forgetAgent(true);
        if (loading) markLoading();
        agent.initUnit(getManager(), getType(), getNetworkInfo(), getCpm(), adSize);
        this.agent = agent;
    }

    /**
     * Drops the agent, disposing it or not; the unit may then bid again.
     */
    public void forgetAgent(boolean dispose) {
        MediationAgent current = agent;
        agent = null;
        resetStatus();
        if (current != null && dispose) {
            current.setLoadListener(null);
            current.safeDisposeAd();
        }
    }

    public void setSelfLoadListenerFor(@NonNull MediationAgent agent) {
        agent.setLoadListener(this);
    }

    public void setBid(@NonNull BidResponse response) {
        bid = response;
        lastPrice = response.getPrice();
        setCpm(lastPrice);
    }

    /**
     * The bid stays valid for 30 minutes from now.
     */
    public void setExpiredDelay() {
        expiredTime = System.currentTimeMillis() + BID_LIFETIME;
    }

    /**
     * The price of the last bid, 0 before any.
     */
    public double getLastPrice() {
        return lastPrice;
    }

    @Nullable
    public String getAdMarkup() {
        return adMarkup;
    }

    /**
     * The banner size of the unit's format, null for fullscreen formats.
     */
    @Nullable
    public AdSize getAdSize() {
        return adSize;
    }

    @Nullable
    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(@Nullable String auctionId) {
        this.auctionId = auctionId;
    }

    /**
     * The bid was received: the agent loads it.
     */
    @WorkerThread
    public void onRequestSuccess() {
        MediationAgent current = agent;
        try {
            if (current == null) {
                current = initAgent();
                initAgentOnBidRequest(current);
            }
        } catch (Throwable e) {
            onBidRequestFailed(e.toString());
            return;
        }
        setSelfLoadListenerFor(current);
        current.beginRequest();
    }

    @Override
    public void onLoaded(@NonNull MediationAgent agent) {
        if (agent != this.agent) return;
        agent.setCpm(getCpm());
        agent.setPriceAccuracy(getPriceAccuracy());
        log("Loaded bid of " + getDemandSource() + " with price " + getCpm());
        completeRequest();
    }

    @Override
    public void onFailedToLoad(@NonNull MediationAgent agent) {
        if (agent != this.agent) return;
        onBidRequestFailed(new BiddingError(agent.getErrorCode(), agent.getError()));
    }

    public void onBidRequestFailed(@NonNull String message) {
        onBidRequestFailed(new BiddingError(0, message));
    }

    @Override
    public void onBidRequestFailed(@NonNull BiddingError error) {
        forgetAgent(true);
        bid = null;
        failRequest(error.getMessage() == null ? "" : error.getMessage(), error.getCode(), -1L);
    }

    /**
     * Posts the OpenRTB request; the answer comes to {@link #onBidResponse(JSONObject)}.
     */
    public void processPOSTRequest(@NonNull String url, @NonNull String body) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")));
        new BidRequestTask(builder, this, this).enqueue();
    }

    @Override
    public void onReceiveHttpResponse(@NonNull HttpResponse response) {
        httpStatus = response.getStatusCode();
    }

    /**
     * A failed HTTP status or a response without a bid fails; else the bid is loaded.
     */
    @Override
    public void onBidResponse(@NonNull JSONObject response) {
        if (httpStatus < 200 || httpStatus > 299) {
            onBidRequestFailed(new BiddingError(httpStatus, response.toString(), response));
        } else if (bid == null) {
            onBidRequestFailed(new BiddingError(3, "No bid", response));
        } else {
            setExpiredDelay();
            onRequestSuccess();
        }
    }

    /**
     * Takes the price and the ad markup of the OpenRTB response's first bid, if any.
     */
    public void updateBid(@NonNull JSONObject response) {
        JSONArray seats = response.optJSONArray("seatbid");
        JSONObject seat = seats == null ? null : seats.optJSONObject(0);
        JSONArray bids = seat == null ? null : seat.optJSONArray("bid");
        JSONObject first = bids == null ? null : bids.optJSONObject(0);
        if (first == null) return;
        adMarkup = first.optString("adm");
        setBid(new BidResponse(first.optDouble("price", 0.0)));
    }

    /**
     * The floor eCPM of the network's waterfall entry for the format (1 banner, 2 interstitial,
     * 4 rewarded) in the current manager, or 0.001 when it has none.
     */
    public static double findNetworkECPM(@NonNull String net, int type) {
        MediationManager manager = CAS.getManager();
        if (manager instanceof MediationInternalEvents) {
            AdType adType = type == 1 ? AdType.Banner : type == 4 ? AdType.Rewarded : AdType.Interstitial;
            List<MediationUnit> units = ((MediationInternalEvents) manager).getData(adType, true, AdSize.BANNER);
            if (units != null) for (MediationUnit unit : units) {
                if (unit.getNetwork().equals(net)) return unit.getCpm();
            }
        }
        return 0.001;
    }
}
