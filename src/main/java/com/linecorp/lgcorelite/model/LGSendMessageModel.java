/*
 * Abstract message request with six required parts and three optional link parameter maps. Two
 * create overloads build the concrete immutable value, and typeToken returns its class as a Type.
 */
package com.linecorp.lgcorelite.model;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@SuppressWarnings("UnusedDeclaration")
public abstract class LGSendMessageModel {

    public abstract List<String> userIds();
    public abstract String templateId();
    public abstract Map<String, String> msg();
    public abstract Map<String, String> subMsg();
    public abstract Map<String, String> altMsg();
    public abstract Map<String, String> linkMsg();
    /**
     * Only these three accessors can return null; the other six never do, because the constructor
     * rejects null for them.
     */
    @Nullable public abstract Map<String, String> aLinkUriParams();
    @Nullable public abstract Map<String, String> iLinkUriParams();
    @Nullable public abstract Map<String, String> linkUriParams();

    /**
     * Shorter overload for messages without link parameters. It passes null for all three optional
     * maps, so their accessors return null rather than empty maps.
     */
    public static LGSendMessageModel create(
            List<String> userIds,
            String templateId,
            Map<String, String> msg,
            Map<String, String> subMsg,
            Map<String, String> altMsg,
            Map<String, String> linkMsg) {
        return new AutoValue_LGSendMessageModel(userIds, templateId, msg, subMsg, altMsg, linkMsg, null, null, null);
    }

    /**
     * Full overload whose snake_case parameters map in order onto aLinkUriParams, iLinkUriParams
     * and linkUriParams. Any of the three may be null, while the first six still throw
     * NullPointerException when null.
     */
    public static LGSendMessageModel create(
            List<String> userIds,
            String templateId,
            Map<String, String> msg,
            Map<String, String> subMsg,
            Map<String, String> altMsg,
            Map<String, String> linkMsg,
            @Nullable Map<String, String> alink_uri_params,
            @Nullable Map<String, String> ilink_uri_params,
            @Nullable Map<String, String> link_uri_params) {
        return new AutoValue_LGSendMessageModel(userIds, templateId, msg, subMsg, altMsg, linkMsg, alink_uri_params, ilink_uri_params, link_uri_params);
    }

    public static Type typeToken() {
        return AutoValue_LGSendMessageModel.class;
    }
}
