// Stand-in for the Facebook SDK's GraphRequestBatch.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's GraphRequestBatch: runs its requests in order. */
public class GraphRequestBatch {

    private final GraphRequest[] requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = requests;
    }

    public List<GraphResponse> executeAndWait() {
        List<GraphResponse> responses = new ArrayList<GraphResponse>();
        for (GraphRequest request : requests) {
            responses.add(request.executeAndWait());
        }
        return responses;
    }
}
