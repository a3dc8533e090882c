/* Builds a URL from its parts */
function url(base, query) {
    return base + "?" + query;
}
