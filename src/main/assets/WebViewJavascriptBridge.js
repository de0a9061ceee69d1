// Page side of the JS bridge, injected by BridgeWebViewClient when a page has loaded.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    var defaultHandler;

    function postMessage(message) {
        window.WebViewJavascriptBridgeNative.postMessage(JSON.stringify(message));
    }

    function toText(data) {
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function callHandler(handlerName, data, responseCallback) {
        var message = {handlerName: handlerName, data: toText(data)};
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        postMessage(message);
    }

    function handleMessageFromNative(message) {
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            delete responseCallbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var handler = messageHandlers[message.handlerName] || defaultHandler;
        if (handler) {
            handler(message.data, function (responseData) {
                if (message.callbackId) {
                    postMessage({responseId: message.callbackId, responseData: toText(responseData)});
                }
            });
        }
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        registerHandler: function (handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        callHandler: callHandler,
        send: function (data, responseCallback) {
            callHandler(null, data, responseCallback);
        },
        _handleMessageFromNative: handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
