/*
 * Login reward summary holding a return code, a claim flag read as a boolean but set as an int,
 * and the per-day LoginGetBcoin entries.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

public interface LoginGetBcoinResult extends GacRestObject {
	public int getRet();

	public void setRet(int ret);

	public boolean getCanGet();

	public void setCanGet(int canGet);

	public GacObjectList<LoginGetBcoin> getLoginRewardList();

	public void setLoginRewardList(GacObjectList<LoginGetBcoin> loginRewardList);

}
