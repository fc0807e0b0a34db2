package ads;

/**
 * The ids of an ad request: the placement and the query its signals came from.
 */
public class PlacementInfo {
    private final String placementId;
    private final String queryId;

    public PlacementInfo(String placementId, String queryId) {
        this.placementId = placementId;
        this.queryId = queryId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getQueryId() {
        return queryId;
    }
}
