// Stand-in for the page side of Cordova 2.x (not served by any registry): pages call native
// plugins with cordova.exec; the native side answers through cordova.callbackFromNative and fires
// document events through cordova.fireDocumentEvent.
(function () {
    var callbacks = {};
    var nextId = 0;

    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var callbackId = service + (nextId++);
            callbacks[callbackId] = { success: success, fail: fail };
            _cordovaNative.exec(service, action, callbackId, JSON.stringify(args || []));
        },

        // A callback stays registered: timers and readers answer the same call more than once.
        callbackFromNative: function (callbackId, ok, message) {
            var callback = callbacks[callbackId];
            var fn = callback && (ok ? callback.success : callback.fail);
            if (typeof fn === 'function') {
                fn(message);
            }
        },

        fireDocumentEvent: function (name) {
            var event = document.createEvent('Events');
            event.initEvent(name, false, false);
            document.dispatchEvent(event);
        }
    };
})();
