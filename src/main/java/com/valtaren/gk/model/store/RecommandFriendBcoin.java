/*
 * Carries the single link the server returns for a friend recommendation.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacRestObject;

public interface RecommandFriendBcoin extends GacRestObject{

    /**
     * 返回的链接
     */
    public String getUrl();

    public void setUrl(String url);

}
