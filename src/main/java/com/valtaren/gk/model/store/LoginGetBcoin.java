/*
 * One login reward entry: a return code, a status, the login day count it belongs to, and its coin
 * amount.
 */
package com.valtaren.gk.model.store;

import com.valtaren.gk.model.GacRestObject;

public interface LoginGetBcoin extends GacRestObject {
	public int getRet();

	public void setRet(int ret);

	public int getStatus();

	public void setStatus(int status);

	public int getLoginDays();

	public void setLoginDays(int loginDays);

	public int getBcoin();

	public void setBcoin(int bcoin);

}
