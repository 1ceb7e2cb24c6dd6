/*
 * Mutable record of the current login state: account, nickname, logged-in flag, sky id and a token
 * byte array. Setters return this so values can be chained.
 */
package com.mellario.moposns.api.bean;

public class AccountLoginInfo
{

	private String _account = null;
	private String _nickName = null;
	private boolean _isLogined = false;
	/**
	 * Stays 0 until setSkyId is called; DataPointManager turns it into the USER_ID string.
	 */
	private long _skyId = 0l;
	private byte[] _token;

	public AccountLoginInfo()
	{
	}

	/**
	 * The two-argument form always starts logged out.
	 */
	public AccountLoginInfo(String name, String nickname)
	{
		_account = name;
		_nickName = nickname;
		_isLogined = false;
	}

	public AccountLoginInfo(String name, String nickname, boolean isLogined)
	{
		_account = name;
		_nickName = nickname;
		_isLogined = isLogined;
	}

	public String getAccount()
	{
		return _account;
	}

	public AccountLoginInfo setAccount(String name)
	{
		this._account = name;
		return this;
	}

	public String getNickName()
	{
		return _nickName;
	}

	public AccountLoginInfo setNickName(String nickName)
	{
		this._nickName = nickName;
		return this;
	}

	public boolean isLogined()
	{
		return _isLogined;
	}

	public AccountLoginInfo setIsLogined(boolean isLogined)
	{
		this._isLogined = isLogined;
		return this;
	}

	public long getSkyId()
	{
		return _skyId;
	}

	public AccountLoginInfo setSkyId(long skyId)
	{
		this._skyId = skyId;
		return this;
	}

	/**
	 * The token is not copied, so getToken on the copy returns null whatever this object holds.
	 */
	public AccountLoginInfo copyProperties()
	{
		AccountLoginInfo newObject = new AccountLoginInfo();
		newObject.setAccount(getAccount())
				.setIsLogined(isLogined())
				.setNickName(getNickName())
				.setSkyId(getSkyId());
		return newObject;
	}

	public AccountLoginInfo setToken(byte[] _token)
	{
		this._token = _token;
		return this;
	}

	public byte[] getToken()
	{
		return _token;
	}
}
