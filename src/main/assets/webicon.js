/* Hands the page's largest declared icon (or /favicon.ico) to FaveIconJavaInterface.setIcon.
   Runs as a javascript: URL, so every statement ends with a semicolon and no line comment is used. */
(function () {
    var bridge = window.FaveIconJavaInterface;
    if (!bridge) {
        return;
    }
    var links = document.getElementsByTagName('link');
    var best = null;
    var bestSize = -1;
    for (var i = 0; i < links.length; i++) {
        var rel = (links[i].getAttribute('rel') || '').toLowerCase();
        if (rel.indexOf('icon') < 0 || !links[i].href) {
            continue;
        }
        var size = parseInt(links[i].getAttribute('sizes') || '', 10);
        if (isNaN(size)) {
            size = rel.indexOf('apple-touch-icon') >= 0 ? 57 : 16;
        }
        if (size > bestSize) {
            best = links[i];
            bestSize = size;
        }
    }
    var src = best ? best.href : location.protocol + '//' + location.host + '/favicon.ico';
    var nameMeta = document.querySelector('meta[name=application-name]');
    var name = nameMeta ? nameMeta.getAttribute('content') || '' : '';
    bridge.setIcon(src, best ? best.getAttribute('sizes') || '' : '', best ? best.getAttribute('type') || '' : '',
        window.devicePixelRatio || 1, name, location.host, location.href, document.title || '', '##runt_at##');
})();
