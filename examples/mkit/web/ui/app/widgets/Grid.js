// A grid of rows
function Grid(rows) {
    this.rows = rows;
}
