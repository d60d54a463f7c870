package com.nhncorp.nelo2.android;

import android.app.Application;

import com.nhncorp.nelo2.annotation.NeloConf;
import com.nhncorp.nelo2.stub.LogCollectorStandIn;

/** A test app whose NELO2 settings come from @NeloConf and point at the collector stand-in. */
@NeloConf(collectorUrl = "127.0.0.1", serverPort = LogCollectorStandIn.PORT,
        projectName = "conf-project", projectVersion = "2.0", logType = "conf-type")
public class NeloConfTestApplication extends Application {
}
