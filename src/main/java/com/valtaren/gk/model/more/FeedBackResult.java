package com.valtaren.gk.model.more;

import com.valtaren.gk.model.GacRestObject;

/**
 * 意见反馈结果
 */
public interface FeedBackResult extends GacRestObject {
}
