// A map of keys to values
function Map() {
    this.entries = {};
}
