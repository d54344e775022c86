function hideAd(selectors) {
    var list = JSON.parse(selectors);
    var count = 0;
    for (var i = 0; i < list.length; i++) {
        var nodes = document.querySelectorAll(list[i]);
        for (var j = 0; j < nodes.length; j++) {
            nodes[j].style.display = 'none';
            count++;
        }
    }
    customAdblock.onCustomAdBlocked(document.location.href, count);
}
