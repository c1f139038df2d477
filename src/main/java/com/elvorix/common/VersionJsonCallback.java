/*
 * Handles the result of the version-config HTTP request: on success it parses the body as JSON,
 * caches the raw text in AppContext and hands the object to the launcher; on a network error or a
 * parse failure it shows a retry dialog with its own error code and retry object.
 */
package com.elvorix.common;

import com.elvorix.AppContext;
import com.elvorix.net.AppLog;
import com.elvorix.net.HttpCallback;

import org.json.JSONObject;

final class VersionJsonCallback
  implements HttpCallback
{
  final JamLauncher owner;

  VersionJsonCallback(JamLauncher launcher)
  {
    this.owner = launcher;
  }

  @Override
  public final void onResult(int code, String result, String error)
  {
    if (code != 0)
    {
      this.owner.showRetryDialog(error, JamLauncher.ERROR_NETWORK, new VersionJsonRetry(this));
    }
    else
    {
      try
      {
        JSONObject resultJson = new JSONObject(result);
        // Cached only after parsing succeeds, so invalid text never reaches
        // AppContext.versionJsonText, which AppUtils reads for plugin keys; an exception thrown by
        // onVersionInfo also lands in the parse-error branch.
        AppContext.versionJsonText = result;
        this.owner.onVersionInfo(resultJson);
      }
      catch (Exception e)
      {
        String parseError = "parse version config seems result ist a json format, failed " + e.toString();
        AppLog.logException(e);
        this.owner.showRetryDialog(parseError, JamLauncher.ERROR_VERSION_PARSE, new VersionJsonParseRetry(this));
      }
    }
  }
}
