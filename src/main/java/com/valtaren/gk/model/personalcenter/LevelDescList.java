package com.valtaren.gk.model.personalcenter;

import com.valtaren.gk.model.GacRestObject;

/**
 * 等级说明（界面直接读 level_desc 数组）
 */
public interface LevelDescList extends GacRestObject {
}
