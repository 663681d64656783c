/*
 * Sends device fingerprint, config, sec-info and behavior data through RPC service proxies. The
 * three init methods build an RpcServiceConfig from a URL and a header map, share one RpcClient
 * created on first use, and create the proxies and executors that the request methods need. An
 * init must therefore run before its matching request method; otherwise that method skips the call
 * and converts a null result. Each request method converts its argument with ConvertUtil, hands it
 * to a task class, waits, and converts what the task produced back to the public result type.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc;

import android.content.Context;
import android.util.Base64;

import com.alipay.alipaysecuritysdk.api.legacy.service.ConfigService;
import com.alipay.alipaysecuritysdk.api.legacy.service.RPCService;
import com.alipay.alipaysecuritysdk.api.legacy.service.ServiceManager;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.BehaviorResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceConfigResult;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcRequest;
import com.alipay.alipaysecuritysdk.api.legacy.service.model.DeviceRpcResponse;
import com.alipay.alipaysecuritysdk.api.legacy.tool.StringTool;
import com.alipay.alipaysecuritysdk.modules.rpc.RpcClientImpl;
import com.alipay.alipaysecuritysdk.modules.rpc.RpcClient;
import com.alipay.alipaysecuritysdk.modules.rpc.RpcServiceConfig;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BehaviorPbRequestPB;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.BehaviorPbResultPB;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.EdgeConfigResult;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportRequest;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model.ReportResult;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service.AliyunEdgeConfigService;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service.BehaviorReportPbService;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service.DataReportService;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service.DeviceDataReportService;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.service.DeviceDataReportServiceV2;
import com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.tool.ConvertUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Each request hands a task to an executor and waits on a one-shot latch for a bounded time. The
 * task stores its result in a field of its own, which is converted only when the task finished in
 * time. After a timeout, null is converted, a failure result.
 */
public class RPCServiceImpl implements RPCService {
	
	/**
	 * Created by whichever init method runs first and reused by the others, so the Context of that
	 * first call is the one kept.
	 */
	protected RpcClient mRpcClient = null;
	/**
	 * These fields are package-private so the task classes can call the services.
	 */
	DataReportService mDeviceFingerPrintService = null;
	/**
	 * Set together with mEdgeConfigServiceNewRpc in initConfigReportService; null checks on this
	 * field gate the new-RPC config path and the sec-info path as well.
	 */
	DeviceDataReportService mEdgeConfigService = null;
	AliyunEdgeConfigService mEdgeConfigServiceNewRpc = null;
	BehaviorReportPbService mBehaviorService = null;	
	/**
	 * Fingerprint and behavior uploads each use one thread, so a new task waits behind an earlier
	 * one; config and sec-info share a pool of four threads.
	 */
	private ExecutorService mDFPThreadExecutor = null;
	private ExecutorService mEdgeConfigExecutor = null;
	private ExecutorService mBehaviorExecutor = null;
	
	private static final String SAAS_GW_END = "/mgw2.htm";	
	private static final String SAAS_GW_CONFIG_END = "/queryConfig";
	/**
	 * Timeouts in milliseconds: 600000 is ten minutes, 4000 is four seconds.
	 */
	private static final int DATA_UPDATE_TIMEOUT = 600000;
	private static final int CONFIG_UPDATE_TIMEOUT = 4000;
	private static final int BEHAVIOR_TIMEOUT = 4000;
	/**
	 * Config gateway URL after getConfigUrl; set only by initConfigReportService and read by
	 * updateConfigData to choose its path.
	 */
	private String mGwUrl = null; 
	
	// Base64 (no wrap) of the MD5 digest of the data, or null.
	private static String encode(final byte[] data) {
        // An empty array is treated like null, and any digest failure also yields null.
        try {
            if (data == null || data.length == 0) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
	
    /**
     * Replaces the gateway suffix with the config suffix only when the URL ends with it, e.g.
     * "host/mgw2.htm" becomes "host/queryConfig". The cut is at the first occurrence, so
     * "a/mgw2.htm/mgw2.htm" becomes "a/queryConfig". Other URLs and null come back unchanged.
     */
    private String getConfigUrl(String url) {
    	if(url==null){
    		return url;
    	}
		if (url.endsWith(SAAS_GW_END)) {
			int gwindex = url.indexOf(SAAS_GW_END);
			if ((gwindex != -1) && gwindex <= url.length()) {
				url = url.substring(0, gwindex) + SAAS_GW_CONFIG_END;
			}
		}
		return url;
	}
    
    private DeviceConfigResult updateConfigDataNewRpc(DeviceConfigRequest deviceRpcRequest){
		CountDownLatch countDownLatch = new CountDownLatch(1);
        EdgeConfigRequest configRequest = ConvertUtil
                .convertConfigRequestNewRpc(deviceRpcRequest);
        EdgeConfigResult configResult = null;
        // Checks mEdgeConfigService while the task calls mEdgeConfigServiceNewRpc; both are
        // created in the same init call.
        if (mEdgeConfigService != null) {
            EdgeConfigTask task = new EdgeConfigTask(this, configRequest, countDownLatch);
            mEdgeConfigExecutor.execute(task);
            try {
                // A task that finishes after the four-second wait keeps running, but its result is
                // dropped and null is converted instead.
                if (countDownLatch.await(CONFIG_UPDATE_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    configResult = task.result;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ConvertUtil
                .convertConfigResultNewRpc(configResult);
    }

	@Override
	public void initBehaviorReportService(Context context, String url,
			Map<String, String> headers) {
		RpcServiceConfig serviceConfig = new RpcServiceConfig();
		serviceConfig.url = url;

		// A null header map gives an empty header list.
		List<Header> basicHeaders = new ArrayList<Header>();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				basicHeaders.add(new BasicHeader(entry.getKey(),
						entry.getValue()));
			}
		}
		serviceConfig.headers = basicHeaders;
		if (mRpcClient == null) {
			mRpcClient = new RpcClientImpl(context);
		}		
		// Created only once; a later call with a different URL or headers keeps the first service.
		if (mBehaviorService == null) {
			mBehaviorService = mRpcClient.createService(BehaviorReportPbService.class,
					serviceConfig);
		}
		if (mBehaviorExecutor == null) {
			mBehaviorExecutor = Executors.newSingleThreadExecutor();
		}

	}

	@Override
	public void initConfigReportService(Context context, String url,
			Map<String, String> headers) {
		RpcServiceConfig serviceConfig = new RpcServiceConfig();
		// A gateway URL ending in /mgw2.htm is sent to /queryConfig instead.
		serviceConfig.url = getConfigUrl(url);

		List<Header> basicHeaders = new ArrayList<Header>();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				basicHeaders.add(new BasicHeader(entry.getKey(),
						entry.getValue()));
			}
		}
		serviceConfig.headers = basicHeaders;
		if (mRpcClient == null) {
			mRpcClient = new RpcClientImpl(context);
		}
		mGwUrl = getConfigUrl(url);
		// Unlike the other init methods, both config proxies are recreated on every call, while
		// the executor is kept.
		mEdgeConfigServiceNewRpc = mRpcClient.createService(
				AliyunEdgeConfigService.class, serviceConfig);
		mEdgeConfigService = mRpcClient.createService(
				DeviceDataReportService.class, serviceConfig);		
		if (mEdgeConfigExecutor == null) {
			// Four threads let up to four config or sec-info requests run at the same time.
			mEdgeConfigExecutor = Executors.newScheduledThreadPool(4);
		}

	}

	@Override
	public void initDataReportService(Context context, String url,
			Map<String, String> headers) {
		RpcServiceConfig serviceConfig = new RpcServiceConfig();
		serviceConfig.url = url;

		List<Header> basicHeaders = new ArrayList<Header>();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				basicHeaders.add(new BasicHeader(entry.getKey(),
						entry.getValue()));
			}
		}
		serviceConfig.headers = basicHeaders;
		if (mRpcClient == null) {
			mRpcClient = new RpcClientImpl(context);
		}
        String operationType = null; 
		if(headers != null){
		    operationType = headers.get("operationType");
		}
		
		// Only this exact operationType value selects the V2 proxy, and a match replaces any
		// earlier proxy.
		if(StringTool.isNotBlank(operationType) && StringTool.equals(operationType,"com.alipay.tscentercore.device.report")){
			mDeviceFingerPrintService = mRpcClient
					.createService(DeviceDataReportServiceV2.class, serviceConfig);
		}

		// Without a match, a proxy from an earlier call is kept; the plain proxy is created only
		// if none exists yet.
		if (mDeviceFingerPrintService == null) {
			mDeviceFingerPrintService = mRpcClient
					.createService(DeviceDataReportService.class, serviceConfig);
		}

		if (mDFPThreadExecutor == null) {
			mDFPThreadExecutor = Executors.newSingleThreadExecutor();
		}

	}	

	@Override
    public DeviceConfigResult updateConfigData(DeviceConfigRequest deviceRpcRequest){
		// The digest of the gateway URL is compared with five fixed values; a match, or a URL
		// ending in /queryConfig, sends the request through the new RPC path, which always waits
		// the fixed four seconds.
		String urlDigest = encode(mGwUrl.getBytes());
		if(urlDigest.equals("kCAHNooUK5smeEzfVXTIag==") || urlDigest.equals("mM/cFixlr6pkW0+ANPYRxA==")
			       || urlDigest.equals("KSDozBvE/O3LqDbx7pjegg==") || urlDigest.equals("W1LwZs3XyWNmIGbrb9Is4Q==")
			       || urlDigest.equals("cz6lLGE9myqNnDj1CFXwxQ==") || mGwUrl.endsWith(SAAS_GW_CONFIG_END)){
			return updateConfigDataNewRpc(deviceRpcRequest);
		}
		CountDownLatch countDownLatch = new CountDownLatch(1);
		ReportRequest deviceReportRequest = ConvertUtil
				.convertConfigRequest(deviceRpcRequest);
        ReportResult configResult = null;
        if (mEdgeConfigService != null) {
            ConfigReportTask task = new ConfigReportTask(this, deviceReportRequest, countDownLatch);
            // The task is submitted before the timeout is looked up, so the lookup does not delay
            // the request.
            mEdgeConfigExecutor.execute(task);
			ConfigService configService = (ConfigService)ServiceManager.getService("",ServiceManager.TYPE_SERVICE_CONFIG);
			// The wait comes from the configUpdateTimeout setting: "2500" waits 2.5 seconds, a
			// value that fails to parse keeps 4000, and "0" is reset to 4000. A negative value
			// makes the wait return at once with no result.
			int defaultTimeout = CONFIG_UPDATE_TIMEOUT;
			if(configService != null){
				try{
					String timeout = configService.getConfig("configUpdateTimeout");
					defaultTimeout = Integer.parseInt(timeout);
				}catch (Exception e){
				}
				if(defaultTimeout==0){
					defaultTimeout = CONFIG_UPDATE_TIMEOUT;
				}
			}
            try {
				// On timeout or interruption configResult stays null, so convertConfigResult
				// receives null.
				if (countDownLatch.await(defaultTimeout, TimeUnit.MILLISECONDS)) {
					configResult = task.result;
				}
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ConvertUtil
                .convertConfigResult(configResult);
    }

	@Override
    public DeviceConfigResult updateSecInfoData(DeviceConfigRequest deviceRpcRequest){
		// Same flow as the old config path of updateConfigData, including the configurable
		// timeout, but with the sec-info request conversion and no URL check.
		CountDownLatch countDownLatch = new CountDownLatch(1);
		ReportRequest deviceReportRequest = ConvertUtil
				.convertSecInfoRequest(deviceRpcRequest);
        ReportResult configResult = null;
        if (mEdgeConfigService != null) {
            SecInfoReportTask task = new SecInfoReportTask(this, deviceReportRequest, countDownLatch);
            mEdgeConfigExecutor.execute(task);
			ConfigService configService = (ConfigService)ServiceManager.getService("",ServiceManager.TYPE_SERVICE_CONFIG);
			int defaultTimeout = CONFIG_UPDATE_TIMEOUT;
			if(configService != null){
				try{
					String timeout = configService.getConfig("configUpdateTimeout");
					defaultTimeout = Integer.parseInt(timeout);
				}catch (Exception e){
				}
				if(defaultTimeout==0){
					defaultTimeout = CONFIG_UPDATE_TIMEOUT;
				}
			}
            try {
				if (countDownLatch.await(defaultTimeout, TimeUnit.MILLISECONDS)) {
					configResult = task.result;
				}
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ConvertUtil
                .convertConfigResult(configResult);
    }	

	@Override
	public DeviceRpcResponse updateStaticData(DeviceRpcRequest deviceRpcRequest){
		CountDownLatch countDownLatch = new CountDownLatch(1);
		ReportRequest deviceReportRequest = ConvertUtil
				.convertFrom(deviceRpcRequest);
        // If the service was never initialized, this returns at once with a failure result.
        // Otherwise it may block for up to 10 minutes.
        ReportResult reportResult = null;
        if (mDeviceFingerPrintService != null) {
            DeviceFingerprintReportTask task = new DeviceFingerprintReportTask(
                    this, deviceReportRequest, countDownLatch);
            // The wait starts at submission, so time spent queued behind an earlier upload on the
            // single thread uses up part of the ten minutes.
            mDFPThreadExecutor.execute(task);
            try {
                if (countDownLatch.await(DATA_UPDATE_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    reportResult = task.result;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ConvertUtil
                .convertFrom(reportResult);
	}

	@Override
	public BehaviorResult uploadBehaviorData(
			BehaviorRequest behaviorRequest) {

		CountDownLatch countDownLatch = new CountDownLatch(1);

		BehaviorPbRequestPB behaviorPbRequestPB = ConvertUtil.convertBehaviorRequest(behaviorRequest);

		// If the service was never initialized, nothing is sent and null is converted.
		BehaviorPbResultPB behaviorPbResult = null;
		if (mBehaviorService != null) {
			BehaviorReportTask task = new BehaviorReportTask(this, behaviorPbRequestPB,
					countDownLatch);
			mBehaviorExecutor.execute(task);
			try {
				// Four-second wait that also covers time queued behind an earlier upload; a late
				// result is discarded and null is converted.
				if (countDownLatch.await(BEHAVIOR_TIMEOUT, TimeUnit.MILLISECONDS)) {
					behaviorPbResult = task.result;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

			return ConvertUtil
					.convertBehaviorResult(behaviorPbResult);

	}

}
