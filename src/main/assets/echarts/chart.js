// Draws the step history offline for line.html and bar.html: the counts of the days given (JSON arrays, or their
// text) over their dates, as a line or as bars, on a chart at least minDays wide; given nothing, the chart is empty.
function read(list) {
    try {
        return (typeof list === "string" ? JSON.parse(list) : list) || [];
    } catch (e) {
        return [];
    }
}

function draw(stepsList, maxDaysByDateList, minDays, line) {
    var steps = read(stepsList), days = read(maxDaysByDateList);
    var step = 40, top = 30, height = 200, max = Math.max.apply(null, steps.concat([1]));
    var width = step * Math.max(steps.length, minDays);
    var svg = '<line x1="0" y1="230" x2="' + width + '" y2="230" stroke="#999"/>';
    var points = "";
    for (var i = 0; i < steps.length; i++) {
        var x = i * step + step / 2, y = top + height - Math.round(steps[i] * height / max);
        points += x + "," + y + " ";
        svg += (line ? '<circle cx="' + x + '" cy="' + y + '" r="3" fill="#2e7d32"/>'
                : '<rect x="' + (x - 13) + '" y="' + y + '" width="26" height="' + (top + height - y) + '" fill="#2e7d32"/>')
            + '<text x="' + x + '" y="' + (y - 6) + '">' + steps[i] + '</text>'
            + '<text x="' + x + '" y="246">' + (days[i] || "") + '</text>';
    }
    if (line) {
        svg += '<polyline fill="none" stroke="#2e7d32" stroke-width="2" points="' + points + '"/>';
    }
    var chart = document.getElementById("chart");
    chart.setAttribute("viewBox", "0 0 " + width + " 260");
    chart.innerHTML = svg;
    document.getElementById("empty").style.display = steps.length ? "none" : "block";
}
