package com.pelmelio.app

import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper

object ENV {

    /**
     * Base URL of the cloud config; runs and tests point it at the stub server.
     */
    var CONTROL_URL = "https://gitcode.net"

    object API {
        val SUB_URL: String
            get() = "${ConfigHelper.instance.getBaseUrl()}api/v1/client/subscribe?token=${UserHelper.instance.getToken()}"
    }

    object APP {
        val OKHTTP_CACHE_FOLDER: String
            get() = App.instance.cacheDir.path + "/okhttp"
    }
}
