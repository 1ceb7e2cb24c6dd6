/*
 * Mutable holder for one account's credentials and login preferences. Setters return this so
 * values can be chained, and copyProperties builds a separate instance field by field.
 */
package com.mellario.moposns.api.bean;

public class AccountInfo
{
	private String _account;
	private String _password;
	private String _token;
	private boolean _isAutoLogin;
	private boolean _isSavePassword;
	private  byte[] _encryptedPassword;

	public AccountInfo()
	{
	}

	/**
	 * The strings are shared because they are immutable. The encrypted-password array is cloned,
	 * so changing its bytes in the copy leaves this object unchanged; a null array stays null.
	 */
	public AccountInfo copyProperties()
	{
		AccountInfo newObject = new AccountInfo();
		newObject.setAccount(_account)
				.setPassword(_password)
				.setToken(_token)
				.setAutoLogin(_isAutoLogin)
				.setSavePassword(_isSavePassword)
				.setEncryptedPassword(_encryptedPassword != null? _encryptedPassword.clone() : null);
		return newObject;
	}

	public String getAccount()
	{
		return _account;
	}

	public AccountInfo setAccount(String account)
	{
		this._account = account;
		return this;
	}

	public String getPassword()
	{
		return _password;
	}

	public AccountInfo setPassword(String password)
	{
		this._password = password;
		return this;
	}

	public String getToken()
	{
		return _token;
	}

	public AccountInfo setToken(String token)
	{
		this._token = token;
		return this;
	}

	public boolean isAutoLogin()
	{
		return _isAutoLogin;
	}

	public AccountInfo setAutoLogin(boolean autoLogin)
	{
		this._isAutoLogin = autoLogin;
		return this;
	}

	public boolean isSavePassword()
	{
		return _isSavePassword;
	}

	public AccountInfo setSavePassword(boolean savePassword)
	{
		this._isSavePassword = savePassword;
		return this;
	}

	public byte[] getEncryptedPassword()
	{
		return _encryptedPassword;
	}

	/**
	 * The array is stored by reference, not copied, so later changes by the caller show through
	 * getEncryptedPassword.
	 */
	public AccountInfo setEncryptedPassword(byte[] encryptedPassword)
	{
		this._encryptedPassword = encryptedPassword;
		return this;
	}
}
